/*
 * Decides whether the status bar shows: false when its data is null, otherwise true if the
 * navigation bar or file details is enabled.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.State

import noria.NoriaContext

internal class ScrollableEditorViewScrollableEditorIsStatusBarVisibleClosure2x1x1x1(
  private val statusBar: State<EditorStatusBarData>,
): Function1<NoriaContext, Boolean> {

  override fun invoke(
    context: NoriaContext,
  ): Boolean {
    val value = statusBar.value
    return value != null && (value.isNavigationBarEnabled || value.isFileDetailsEnabled)
  }
}
