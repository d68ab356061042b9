/*
 * Wraps a tab in a change function that resets that tab's preview within the given change scope,
 * and skips tabs that no longer exist.
 */
package fleet.frontend.ui.tabs

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.resetPreviewForTab

internal class RenderTabHeaderRenderTabEntityHeaderClosure1x1x1 internal constructor(private val tab: TabEntity): Function1<ChangeScope, Unit> {
  override fun invoke(changeScope: ChangeScope) {
    if (tab.exists()) changeScope.resetPreviewForTab(tab)
  }
}
