/*
 * Supplies a control center status entry that renders a "Check your connection" note; it never
 * reports problems or progress, and its visibility is recomputed on each read.
 */
package fleet.frontend.ui.workspaces

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.theme
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.currentWorkspaceIsLocal
import fleet.frontend.ui.controlCenter.ControlCenterProgress
import fleet.frontend.ui.controlCenter.ControlCenterStatusProvider

import noria.NoriaContext

internal class CheckConnectionNoteStatusProvider : ControlCenterStatusProvider {
  override val hasProblems: Boolean get() = false
  override val progress: ControlCenterProgress get() = ControlCenterProgress.Off
  /**
   * Shown only for a remote workspace while isOnline() returns false; a local workspace hides it
   * whatever the connectivity.
   */
  override val isShown: Boolean get() = !currentWorkspaceIsLocal() && !isOnline()

  @Composable
  override fun NoriaContext.render() {
    UiText(text = "Check your connection", color = theme[ThemeKeys.textPrimary], modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 16.dp))
  }
}
