/*
 * Builds a change-scope function that shows a tab group in the window of a given root layout.
 */
package fleet.frontend.ui.tabs

import com.jetbrains.rhizomedb.ChangeScope

import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.frontend.layout.show
import fleet.frontend.layout.window

internal fun showTabGroupInWindow(tabGroup: TabGroupEntity, rootWindow: WindowRootLayoutEntity) = fun ChangeScope.() {
  // The `!!` throws only when the returned function runs and the root layout has no window.
  show(tabGroup, ShowOpts(window = rootWindow.window()!!))
}
