/*
 * A getter for the status bar buttons that returns the editor held by the status bar data State on
 * each call.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.State

import fleet.common.document.EditorEntity

import noria.NoriaContext

internal class EditorStatusBarStatusBarButtonsEditorClosure1x1x1(private val statusBarData: State<EditorStatusBarData>) : (NoriaContext) -> EditorEntity? {
  /**
   * The context is ignored, and the State's value is read at each call.
   */
  override fun invoke(context: NoriaContext): EditorEntity? = statusBarData.value.editor
}
