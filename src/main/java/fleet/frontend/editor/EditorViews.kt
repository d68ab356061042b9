package fleet.frontend.editor

import andel.editor.setCaret
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.ScratchDocumentEntity
import fleet.common.document.scratch
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.ViewBuilder
import fleet.frontend.workspace.fileDocument

/** The document an editor view of [location] shows: the file's (read now if needed) or the scratch's. */
fun ChangeScope.documentOf(location: EditorLocation): DocumentEntity? =
  location.fileAddress?.let { fileDocument(it) }
  ?: location.scratchId?.let { id -> ScratchDocumentEntity.all().firstOrNull { it.uid == id }?.document }

/** A new editor (with its layout) of the document of [location]; none when the location has no document. */
fun ChangeScope.editorLayoutFor(location: EditorLocation): EditorLayoutEntity? =
  documentOf(location)?.let { createEditor(it).layout }

/**
 * Sets up the editor view being opened: a new editor of the location's document, with its layout, shown by the view
 * ([ViewBuilder.userEntity]) and deleted with it; its tab is named after the file or the scratch. The layout, or none
 * when the location has no document.
 */
fun ViewBuilder<EditorLocation>.openEditorLayout(): EditorLayoutEntity? {
  val document = documentOf(location) ?: return null
  val editor = createEditor(document)
  val layout = editor.layout ?: return null
  userEntity = layout
  document.scratch?.let { displayName = it.title }
  // This runs after the scratch title, so a location with a file address is named after the file.
  // "/src/a.kt" gives "a.kt".
  location.fileAddress?.let { displayName = it.path.path.substringAfterLast('/') }
  tooltipText = location.fileAddress?.path?.path
  // The editor may already be gone when the view closes; the check keeps it from being deleted
  // twice.
  onClose { if (exists(editor)) deleteEditor(editor) }
  return layout
}

/** Moves the editor's caret to [offset] (no selection) and asks its view to scroll there. */
fun ChangeScope.moveCaretTo(editor: EditorEntity, offset: Long) {
  editor.mutateNoCommand(this) { it.setCaret(offset) }
  // This is set after mutateNoCommand, which may have asked to scroll to the primary caret. It
  // replaces that request with one to offset.
  editor.layout?.let { it[EditorLayoutEntity.scrollCommandAttr] = ScrollToOffset(offset) }
}
