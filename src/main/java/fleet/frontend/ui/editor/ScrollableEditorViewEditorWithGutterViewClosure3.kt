/*
 * Puts the editor model and the gutter layout's current width into the focus data context under
 * their data keys, where readers of that focus data can find them.
 */
package fleet.frontend.ui.editor

import fleet.compose.foundation.FocusDataContext
import fleet.frontend.actions.FleetDataKeys
import noria.model.CommonDataKeys
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.GutterLayout

internal class ScrollableEditorViewEditorWithGutterViewClosure3(val editorModel: EditorModel, val gutterLayout: GutterLayout) : (FocusDataContext) -> Unit {
  override fun invoke(focusData: FocusDataContext) {
    focusData.put(CommonDataKeys.editorModel, editorModel)
    focusData.put(FleetDataKeys.gutterWidth, gutterLayout.width)
  }
}
