package fleet.frontend.ui.tabs

import fleet.frontend.layout.TabEntity
import fleet.kernel.plugins.PluginScope

/** A click on the header makes a preview tab permanent. */
internal class RenderTabHeaderRenderTabEntityHeaderClosure1x1(
  private val pluginScope: PluginScope,
  private val tab: TabEntity,
) : () -> Unit {
  /**
   * Only queues the change and returns; the tab becomes permanent when that change is applied, not
   * during the click.
   */
  override fun invoke() {
    pluginScope.changeAsync(RenderTabHeaderRenderTabEntityHeaderClosure1x1x1(tab))
  }
}
