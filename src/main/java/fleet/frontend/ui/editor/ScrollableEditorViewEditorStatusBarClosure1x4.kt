/*
 * Shows the status bar buttons only while the status bar data enables file details, inside a
 * mouseBlocker within a boundary; the RowScope must also be a NoriaContext.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.State
import noria.NoriaContext
import noria.composable
import noria.ui.components.mouseBlocker
import noria.ui.core.boundary

internal class ScrollableEditorViewEditorStatusBarClosure1x4(val statusBarData: State<EditorStatusBarData>) : (RowScope) -> Unit {
  override fun invoke(statusBarScope: RowScope) {
    if (statusBarData.value.isFileDetailsEnabled) {
      (statusBarScope as NoriaContext).boundary {
        mouseBlocker {
          composable { StatusBarButtons(statusBarData) }
        }
      }
    }
  }
}
