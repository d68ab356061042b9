package fleet.frontend.navigation

import andel.text.textLines
import com.jetbrains.rhizomedb.ChangeScope
import fleet.api.FileAddress
import fleet.api.ProtocolPath
import fleet.common.document.EditorEntity
import fleet.common.document.locationFileAddress
import fleet.common.document.scratch
import fleet.frontend.editor.editorLayouts
import fleet.frontend.editor.moveCaretTo
import fleet.frontend.layout.ShowOpts
import fleet.kernel.change
import fleet.navigation.common.api.ViewLocation
import kotlinx.serialization.KSerializer
import noria.model.DataKey

/** The view type of editors; its views show an [EditorLocation]. */
val editorViewTypeId: ViewTypeId = ViewTypeId("editor")

/** What an editor tab shows: the document of a file, or a scratch (by its id). */
data class EditorLocation(val fileAddress: FileAddress? = null, val scratchId: String? = null) {
  // A location with neither a file nor a scratch id prints "scratch:null".
  override fun toString(): String = fileAddress?.path?.path ?: "scratch:$scratchId"

  companion object {
    private val serializer = stringSerializer<EditorLocation>(
      "fleet.frontend.navigation.EditorLocation",
      write = { l -> l.fileAddress?.let { "file:${it.hostId}:${it.path.path}" } ?: "scratch:${l.scratchId}" },
      read = { s ->
        if (s.startsWith("file:")) s.removePrefix("file:").let { EditorLocation(FileAddress(it.substringBefore(':'), ProtocolPath(it.substringAfter(':')))) }
        else EditorLocation(scratchId = s.removePrefix("scratch:"))
      },
    )

    /**
     * Every call gives the same serializer instance.
     */
    fun serializer(): KSerializer<EditorLocation> = serializer
  }
}

/** Where the caret goes in the document a navigation opens. */
sealed interface NavigationCaretPosition {
  data class Offset(val offset: Long) : NavigationCaretPosition
  /** 0-based [line] and [column]. */
  data class LineColumn(val line: Long, val column: Long = 0L) : NavigationCaretPosition
}

/** The location an editor shows. */
fun EditorEntity.currentLocation(): EditorLocation =
  EditorLocation(document.locationFileAddress, document.scratch?.uid)

/** Where a focused view is, for actions that navigate from it. */
data class NavigationData(val location: ViewLocation)

object NavigationDataKeys {
  val NavigationData: DataKey<fleet.frontend.navigation.NavigationData> = DataKey("navigationData")
}

fun navigationData(location: ViewLocation): NavigationData = NavigationData(location)

/**
 * Opens the file at [fileAddress] in an editor (the tab that shows it already, or a new one) as [opts] say, with the
 * caret at [caret] when given. The view shown; none without a window.
 */
suspend fun navigate(fileAddress: FileAddress, caret: NavigationCaretPosition?, opts: ShowOpts): ViewEntity<*>? = change {
  navigateTo(fileAddress, caret, opts)
}

/** [navigate] to a file in this transaction. */
fun ChangeScope.navigateTo(fileAddress: FileAddress, caret: NavigationCaretPosition?, opts: ShowOpts): ViewEntity<*>? {
  val view = navigateTo(ViewLocation(editorViewTypeId, EditorLocation(fileAddress)), opts) ?: return null
  if (caret != null) {
    // With no editor layout yet, the view is returned and the caret stays where it is.
    val editor = view.editorLayouts().firstOrNull()?.editor ?: return view
    val text = editor.document.text
    val offset = when (caret) {
      is NavigationCaretPosition.Offset -> caret.offset
      is NavigationCaretPosition.LineColumn -> text.view().textLines().columnPositionToOffset(caret.line, caret.column)
    }
    // An offset past the end goes to the end, a negative one to 0: offset 500 in a 120-character
    // text gives 120.
    moveCaretTo(editor, offset.coerceIn(0L, text.charCount))
  }
  return view
}
