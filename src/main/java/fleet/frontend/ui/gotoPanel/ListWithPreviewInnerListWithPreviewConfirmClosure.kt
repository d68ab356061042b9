package fleet.frontend.ui.gotoPanel

import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.navigate
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.navigation.common.api.ViewLocation
import kotlinx.coroutines.job
import noria.ClosureContext
import noria.model.ActionContext

/** Enter on an item of the list with preview: closes the panel and navigates where [navFn] says, focusing the view. */
internal class ListWithPreviewInnerListWithPreviewConfirmClosure(
  private val navFn: suspend (ClosureContext, Any?) -> ViewLocation?,
  private val pluginScope: PluginScope,
) : (ActionContext, Any?) -> Unit {
  override fun invoke(actionContext: ActionContext, item: Any?) {
    pluginScope.saga {
      // The location is found first, and the panel closes whether or not there is one.
      val location = navFn(ClosureContext, item)
      change { closeGotoPanels() }
      // A null location leaves nothing to open, and the navigation runs under the saga's job.
      if (location != null) navigate(location, ShowOpts(focus = true), coroutineContext.job)
    }
  }
}
