package fleet.frontend.ui.gotoPanel

import andel.editor.Caret
import andel.editor.MultiCaret
import andel.editor.undoable
import andel.operation.Operation
import andel.operation.plus
import andel.text.replaceOperation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.ChangeScope
import fleet.api.FileAddress
import fleet.api.FileDescriptor
import fleet.common.currentWorkspace
import fleet.common.places.Place
import fleet.common.places.PlaceEntity
import fleet.common.places.PlacesCollectionEntity
import fleet.common.document.DbMutableDocument
import fleet.common.document.DocumentEntity
import fleet.common.document.editors
import fleet.common.document.multiCaretEntity
import fleet.frontend.editor.DbMutableEditor
import fleet.frontend.layout.WindowEntity
import fleet.frontend.places.FindInPathItem
import fleet.frontend.places.fileAddress
import fleet.frontend.places.textRange
import fleet.frontend.ui.PathPresentationOptions
import fleet.frontend.ui.presentablePath
import fleet.frontend.workspace.fileDocument
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import noria.NoriaContext
import noria.StateCell
import noria.composable
import noria.noriaContext
import noria.model.components.TextInputData
import noria.readNonReactive
import noria.set
import noria.ui.components.TextInput
import noria.ui.components.TextInputModel
import noria.ui.components.createTextInputData
import noria.ui.components.list.ListItemOpts
import noria.ui.components.textInputModel
import java.io.File
import java.nio.file.Path
import javax.swing.JFileChooser

/** What Find in Files keeps between two openings of the panel: its path and mask filters and the replacement. */
data class TextSearchState(val path: String = "", val mask: String = "", val replacement: String = "")

/** The rows found for one query; [limitReached] when there are more occurrences than asked for. */
class FindInPathResults(val query: String, val items: List<FindInPathItem>, val limitReached: Boolean)

/** A places collection of the occurrences of [result], each with its line. */
internal fun ChangeScope.placesOf(result: FindInPathResults): PlacesCollectionEntity {
  /**
   * The collection's subject is the query text, so each exported collection is titled by what was
   * searched.
   */
  val collection = new(PlacesCollectionEntity) { it[PlacesCollectionEntity.subjectAttr] = result.query }
  for (item in result.items) new(PlaceEntity) {
    it[PlaceEntity.collectionAttr] = collection
    it[PlaceEntity.placeAttr] = Place.FileDescriptor(item.match.fileDescriptor)
    it[PlaceEntity.fileAddressPresentationAttr] = presentablePath(item.fileAddress.path.path, PathPresentationOptions.WorkspaceRootRelative)
    it[PlaceEntity.offsetAttr] = item.match.startOffset
    it[PlaceEntity.snippetAttr] = "${item.match.lineNumber + 1}  ${item.match.linePreview.trim()}"
  }
  return collection
}

/** Replaces occurrences found by Find in Files, each file's in one undoable edit of its document. */
class Replacer(private val pluginScope: PluginScope,
               val replaceInProgress: StateCell<Boolean>,
               private val onReplaced: () -> Unit) {
  fun replace(items: List<FindInPathItem>, replacement: String) {
    // Ignores an empty list and any call made while a replace is still running. The flag is read
    // without subscribing.
    if (items.isEmpty() || replaceInProgress.readNonReactive()) return
    // Set before launching, so a second call in the meantime stops at the check above.
    replaceInProgress.set(true)
    pluginScope.launch {
      try {
        // All files change in one transaction. Grouping by file gives each document a single edit
        // and a single undo step.
        change {
          for ((address, fileItems) in items.groupBy { it.fileAddress }) {
            replaceMatches(fileDocument(address), fileItems.map { it.match }, replacement)
          }
        }
      }
      finally {
        replaceInProgress.set(false)
        onReplaced()
      }
    }
  }
}

/**
 * Replaces [matches] of [document] with [replacement] as one edit, recorded as one undo step; occurrences whose text
 * changed since the search are left alone. The number of occurrences replaced.
 */
internal fun ChangeScope.replaceMatches(document: DocumentEntity, matches: List<FindInPathItem.Match>, replacement: String): Int {
  val text = document.text
  var end = -1L
  // After sorting by start, an occurrence is kept only if it starts at or after the end of the
  // last kept one, still lies inside the text and still reads as found. For example, matches 0..3
  // and 2..5 keep only 0..3.
  val valid = matches.sortedBy { it.startOffset }.filter {
    val ok = it.startOffset >= end && it.endOffset <= text.charCount &&
             text.view().string(it.textRange.start, it.textRange.end) == it.matchedText
    if (ok) end = it.endOffset
    ok
  }
  // Nothing is left to edit, so there is no commit and no undo step.
  if (valid.isEmpty()) return 0
  val editorEntity = document.editors.firstOrNull()
  // Undo restores the editor's carets. Without an editor, a single caret at the first kept
  // occurrence is used.
  val caretsBefore = editorEntity?.multiCaretEntity?.multiCaret?.carets ?: listOf(Caret(valid.first().startOffset))
  val mutableDocument = DbMutableDocument(this, document)
  // With an editor on the document, the edit goes through it inside undoable. Otherwise the
  // document is edited directly.
  if (editorEntity != null) {
    val editor = DbMutableEditor(editorEntity, mutableDocument, MultiCaret(caretsBefore))
    editor.undoable { FindInPathReplaceMatchesClosure2x1x1(valid, editor, document, replacement).invoke(this) }
  }
  else {
    // Every replacement is built against the text before any change, then summed into one
    // operation.
    mutableDocument.edit(valid.map { text.view().replaceOperation(it.textRange.start, it.textRange.end, replacement) }
                           .fold(Operation.empty()) { acc, op -> acc + op })
  }
  // A single commit records one undo step for the whole file.
  mutableDocument.commit(recordUndo = true, caretsBefore = caretsBefore)
  return valid.size
}

/** [s] with each [old] character shown as [new]; the highlighted range [start, end) stays where it is. */
internal fun replaceIn(s: String, old: Char, new: Char, start: Int, end: Int): String =
  if (start in 0..end && end <= s.length) s.substring(0, start).replace(old, new) + s.substring(start, end).replace(old, new) + s.substring(end).replace(old, new)
  else s.replace(old, new)

/** The shortest tail of each file's path that tells it apart from the other files of [items]. */
internal fun shortPaths(items: List<FindInPathItem>): Map<FileDescriptor, String> {
  val root = currentWorkspace()?.root
  // Each file is counted once, however many occurrences it has.
  val files = items.map { it.match.fileDescriptor }.distinct()
  // Paths under the workspace root are split relative to it. Other paths are split from their
  // absolute form.
  val segments = files.associateWith { descriptor ->
    val path = Path.of(descriptor.address.path.path)
    (if (root != null && path.startsWith(root)) root.relativize(path) else path).map { it.toString() }
  }
  return files.associateWith { descriptor ->
    val own = segments.getValue(descriptor)
    // The tail grows by one segment while another file ends the same way, stopping at the full
    // path. For example, a/x/Main.kt and b/x/Main.kt need three segments, while a/Main.kt and
    // b/Util.kt need one.
    var n = 1
    while (n < own.size && segments.values.any { it !== own && it.takeLast(n) == own.takeLast(n) }) n++
    own.takeLast(n).joinToString("/")
  }
}

/** A row of Find in Files: the line with the occurrence highlighted, then `file:line`. */
internal fun NoriaContext.SearchResultItem(item: FindInPathItem, shortPaths: Map<FileDescriptor, String>, opts: ListItemOpts) {
  val context = this
  composable {
    context.gotoPanelListCell(opts, Modifier) { colors ->
      FindInPathSearchResultItemClosure1x1(item, colors, shortPaths).invoke(noriaContext())
    }
  }
}

/** The path filter (with its Select Folder button) and the file mask filter of Find in Files. */
internal fun NoriaContext.filters(queryPath: StateCell<TextInputData>, queryMask: StateCell<TextInputData>) {
  val path = textInputModel(queryPath)
  val mask = textInputModel(queryMask)
  composable {
    Row(Modifier.padding(start = GotoPanelPadding, end = GotoPanelPadding), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
      val context = noriaContext()
      context.TextInput(path, Modifier.weight(2f), placeholder = "Path (whole folder)",
                        suffix = FindInPathFiltersClosure1x1(path, FindInPathFiltersClosure1x1x1(queryPath)))
      context.TextInput(mask, Modifier.weight(1f), placeholder = "File mask, e.g. *.kt")
    }
  }
}

/** Puts the chosen folder's path (relative to the workspace's folder) in the path filter. */
internal class FindInPathFiltersClosure1x1x1(private val queryPath: StateCell<TextInputData>) : suspend (FileAddress) -> Unit {
  override suspend fun invoke(address: FileAddress) {
    val root = currentWorkspace()?.root
    val chosen = Path.of(address.path.path)
    // A folder outside the workspace keeps its absolute path in the filter.
    val text = if (root != null && chosen.startsWith(root)) root.relativize(chosen).toString() else chosen.toString()
    queryPath.set(createTextInputData(text))
  }
}

/** Asks for a folder of the workspace with a folder chooser and hands it to [confirmFileDialog]. */
internal class FindInPathFiltersClosure1x1x1x1x1(
  private val path: TextInputModel,
  private val window: WindowEntity,
  private val confirmFileDialog: suspend (FileAddress) -> Unit,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Without a workspace, no dialog is shown.
    val root = currentWorkspace()?.root ?: return
    // The chooser opens at the folder already typed if it resolves to an existing directory, and
    // otherwise at the root.
    val current = path.data.content.trim().takeIf { it.isNotEmpty() }?.let { root.resolve(it).toFile() }?.takeIf { it.isDirectory }
    // The chooser runs on the Main dispatcher. showOpenDialog blocks there until the dialog is
    // closed.
    val chosen: File = withContext(Dispatchers.Main) {
      val chooser = JFileChooser(current ?: root.toFile()).apply {
        fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
        dialogTitle = "Select Folder"
      }
      // Cancelling or closing gives null, and the function returns without touching the filter.
      if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) chooser.selectedFile else null
    } ?: return
    confirmFileDialog(fleet.frontend.places.fileAddressOf(chosen.toPath()))
  }
}
