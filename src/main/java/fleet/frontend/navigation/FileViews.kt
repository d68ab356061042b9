package fleet.frontend.navigation

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.api.FileAddress
import fleet.api.Location
import fleet.common.document.DocumentEntity
import fleet.common.document.locationFileAddress
import fleet.common.document.scratch
import fleet.frontend.editor.editorLayouts
import fleet.frontend.editor.moveCaretTo
import fleet.frontend.layout.ShowOpts
import fleet.kernel.change
import fleet.navigation.common.api.ViewLocation
import kotlinx.coroutines.Job
import andel.text.textLines

/** The view type id that file locations ([FileViewLocation]) are navigated with; their views are editors. */
val fileViewId: ViewTypeId = ViewTypeId("file")

/** A file, or a document of no file (a scratch, by its id), to navigate to. */
sealed interface FileNavigationLocation {
  data class File(val fileAddress: FileAddress) : FileNavigationLocation
  data class Scratch(val scratchId: String) : FileNavigationLocation
}

/** Where the navigation goes: the file or document, and where its carets go. */
data class FileViewLocation(
  val fileNavigationLocation: FileNavigationLocation,
  val fileCaretPositions: List<NavigationCaretPosition>? = null,
) {
  val caretPositions: List<NavigationCaretPosition>? get() = fileCaretPositions

  fun copy(caretPositions: List<NavigationCaretPosition>?): FileViewLocation = FileViewLocation(fileNavigationLocation, caretPositions)

  val editorLocation: EditorLocation
    get() = when (val l = fileNavigationLocation) {
      is FileNavigationLocation.File -> EditorLocation(l.fileAddress)
      is FileNavigationLocation.Scratch -> EditorLocation(scratchId = l.scratchId)
    }
}

fun FileAddress.navigationLocation(): FileNavigationLocation = FileNavigationLocation.File(this)

fun DocumentEntity.navigationLocation(): FileNavigationLocation? =
  locationFileAddress?.let { FileNavigationLocation.File(it) } ?: scratch?.let { FileNavigationLocation.Scratch(it.uid) }

fun Location.toFileViewLocation(): FileViewLocation? = when (this) {
  is Location.File -> FileViewLocation(fileAddress.navigationLocation(), offset?.let { listOf(NavigationCaretPosition.Offset(it)) })
  is Location.Unknown -> null
}

/** Opens the editor of [location] as [opts] say, its caret where the location says. The view shown; none without a window. */
suspend fun ViewTypeId.navigate(location: FileViewLocation, opts: ShowOpts): ViewEntity<*>? = navigate(ViewLocation(this, location), opts, null)

/**
 * Shows [location] as [opts] say; a file location ([fileViewId]) opens its editor with the carets where it says. With
 * [ShowOpts.previewTabTarget], the view is made for a preview: it is in no tab, and whoever shows it deletes it.
 */
suspend fun navigate(location: ViewLocation, opts: ShowOpts, @Suppress("UNUSED_PARAMETER") job: Job?): ViewEntity<*>? = change {
  navigateTo(location, opts)
}

/** [navigate] in this transaction. */
fun ChangeScope.navigateTo(location: ViewLocation, opts: ShowOpts): ViewEntity<*>? {
  val fileLocation = location.location as? FileViewLocation ?: return navigateTo(location as Any, opts)
  val caret = fileLocation.caretPositions?.firstOrNull()
  if (opts.previewTabTarget != null) {
    val view = createView(fileLocation.editorLocation, editorViewTypeId)
    if (caret != null) moveCaret(view, caret)
    return view
  }
  return when (val l = fileLocation.fileNavigationLocation) {
    is FileNavigationLocation.File -> navigateTo(l.fileAddress, caret, opts)
    is FileNavigationLocation.Scratch ->
      navigateTo(ViewLocation(editorViewTypeId, fileLocation.editorLocation) as Any, opts)?.also { view -> if (caret != null) moveCaret(view, caret) }
  }
}

private fun ChangeScope.moveCaret(view: ViewEntity<*>, caret: NavigationCaretPosition) {
  val editor = view.editorLayouts().firstOrNull()?.editor?.takeIf { exists(it) } ?: return
  val offset = when (caret) {
    is NavigationCaretPosition.Offset -> caret.offset
    is NavigationCaretPosition.LineColumn -> editor.document.text.view().textLines().columnPositionToOffset(caret.line, caret.column)
  }
  moveCaretTo(editor, offset.coerceIn(0L, editor.document.text.charCount))
}
