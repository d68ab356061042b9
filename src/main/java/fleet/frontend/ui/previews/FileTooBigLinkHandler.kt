/*
 * Handles the "Open anyway" link: a click starts a saga in the plugin scope, tied to the view
 * entity, that reopens the original navigation in a regular editor inside the tab.
 */
package fleet.frontend.ui.previews

import fleet.frontend.layout.BigFileViewEntity
import fleet.frontend.layout.TabEntity
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.ui.events.HandlerScope

internal class FileTooBigLinkHandler(
  private val pluginScope: PluginScope,
  private val view: BigFileViewEntity,
  private val tab: TabEntity,
) : Function1<HandlerScope, Unit> {
  override fun invoke(handlerScope: HandlerScope) {
    with(pluginScope) {
      saga(entities = arrayOf(view)) {
        enforceOpenInEditor(view.originalNavigationParameters, tab)
      }
    }
  }
}
