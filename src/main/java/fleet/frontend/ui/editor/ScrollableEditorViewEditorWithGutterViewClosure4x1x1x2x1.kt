/*
 * Builds the editor for the gutter view. It copies the current editor data and adds the gutter
 * layout, the interline host key and any gutter extender metadata to the copy's meta, then
 * composes an Editor from that copy. A minimum width found in the meta sets a lower bound on the
 * editor's width. Every focus change is written into editorFocusStateDelegate, so readers of that
 * state see the editor's latest focus.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import fleet.util.openmap.BoundedOpenMap
import fleet.util.openmap.plus
import noria.NoriaContext
import noria.composable
import noria.ui.components.editor.Editor
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorMinWidthKey
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.GutterLayout
import noria.ui.components.editor.InputMethodHandler
import noria.ui.components.editor.InterlineHostKey
import noria.ui.components.editor.InterlineHostKeyEditorDataKey

internal class ScrollableEditorViewEditorWithGutterViewClosure4x1x1x2x1(
  val editorDataState: State<EditorData>,
  val editorModel: EditorModel,
  val editorFocusRequester: FocusRequester,
  val editorId: Int,
  val overrideInputMethodHandler: InputMethodHandler?,
  val gutterLayout: GutterLayout,
  val interlineHostKey: InterlineHostKey,
  val gutterExtender: GutterExtender?,
  val editorFocusStateDelegate: MutableState<FocusState?>
) : (NoriaContext) -> Unit {
  /**
   * editorDataState.value is read on every call, so the Editor is always built from the latest
   * data; a null gutterExtender contributes an empty map.
   */
  override fun invoke(boundaryContext: NoriaContext) {
    // Gutter layout and interline host go into the editor's meta, merged with the extender's extra meta
    val editorDataCopy = editorDataState.value.let { editorData ->
      editorData.copy(meta = editorData.meta.assoc(GutterLayout, gutterLayout).assoc(InterlineHostKeyEditorDataKey, interlineHostKey).plus(gutterExtender?.additionalMeta ?: BoundedOpenMap.empty<EditorData>()))
    }
    // Read from the merged copy, so a minimum width supplied through the extender's metadata is
    // also seen; null means no widthIn modifier is added.
    val minWidth = editorDataCopy.meta.get(EditorMinWidthKey)
    with(boundaryContext) { composable {
      Editor(editorDataCopy, editorModel, Modifier.let { modifier ->
        if (minWidth != null) modifier.widthIn(minWidth) else modifier
      }.focusRequester(editorFocusRequester).onFocusChanged { editorFocusStateDelegate.value = it }, editorId, overrideInputMethodHandler)
    } }
  }
}
