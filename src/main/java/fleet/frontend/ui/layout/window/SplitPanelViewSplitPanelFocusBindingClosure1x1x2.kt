package fleet.frontend.ui.layout.window

import fleet.frontend.layout.SplitPanelEntity
import fleet.kernel.plugins.PluginScope
import noria.ClosureContext

/** The focus entered the part of [key]: the layout shows it focused. */
internal class SplitPanelViewSplitPanelFocusBindingClosure1x1x2(
  private val pluginScope: PluginScope,
  private val splitPanelEntity: SplitPanelEntity,
) : (ClosureContext, Any?) -> Unit {
  /**
   * key is taken as an Int or null; a key of any other type makes the cast throw. The change runs
   * asynchronously, not inside the focus callback.
   */
  override fun invoke(context: ClosureContext, key: Any?) {
    pluginScope.changeAsync(SplitPanelViewSplitPanelFocusBindingClosure1x1x2x1(key as Int?, splitPanelEntity))
  }
}
