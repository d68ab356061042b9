/*
 * Presents the action that focuses the previous split. It returns without a callback when the
 * panel has fewer than two leaves. Otherwise it registers an intent callback in the plugin scope
 * that shows the leaf findPreviousLeaf gives for the panel's active one, focused, in the window.
 */
package fleet.frontend.ui.layout.window

import fleet.frontend.actions.IntentPresenterScope
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.findPreviousLeaf
import fleet.frontend.layout.show
import fleet.kernel.plugins.PluginScope
import noria.model.Requirement

/** Focuses the leaf before the active one; the action is off where the panel is not split. */
internal class SplitPanelActionsFocusPreviousSplitViewActionClosure1x1(
  private val splitPanel: Requirement<SplitPanelEntity>,
  private val pluginScope: PluginScope,
  private val window: Requirement<WindowEntity>,
) : (IntentPresenterScope) -> Unit {
  override fun invoke(scope: IntentPresenterScope) {
    val panel = scope.getValue(splitPanel)
    if (panel.hasLessThanTwoLeaves()) return
    scope.intentCallback(pluginScope) {
      show(panel.findPreviousLeaf(panel.active), ShowOpts(focus = true, window = getValue(window)))
    }
  }
}
