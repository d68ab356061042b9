/*
 * Renders one tab's header inside a context menu and can register that tab as a scroll anchor. A
 * remembered reference for layout coordinates is handed to a global-positioning callback on the
 * header. When the tab is hovered and the close button is always shown, that reference goes into
 * the current scroll anchor. Each enterScope call is paired with an exitScope around its nested
 * block.
 */
package fleet.frontend.ui.tabs

import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.DpOffset
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.components.withMenu
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.util.AtomicRef
import noria.NoriaContext
import noria.impl.Runtime
import noria.remember
import noria.ui.core.LocalScrollPreserverAnchor
import noria.ui.core.ScrollAnchor
import noria.ui.withModifier

internal class RenderTabItemContent(
  private val actionContextCollector: ActionContextCollector,
  private val tabGroup: TabGroupEntity,
  private val tab: TabEntity,
  private val alwaysShowCloseButton: Boolean,
  private val isHovered: State<Boolean>,
) : (NoriaContext) -> Unit {
  override fun invoke(ctx: NoriaContext) {
      Runtime.enterScope(ctx, 2274)
      ctx.withMenu(TabItemContextMenu(actionContextCollector, tabGroup)) {
          Runtime.enterScope(this, 2271)
          // Remembered so every render shares one reference, which holds null until a positioning
          // callback fills it.
          val coordinates = remember {
            AtomicRef<LayoutCoordinates?>(null)
          }
          Runtime.exitScope(this)
          Runtime.enterScope(this, 2273)
          withModifier(
              Modifier.onGloballyPositioned(TabItemCoordinates(coordinates)),
          ) {
              Runtime.enterScope(this, 2272)
              // The header state uses the current hover value and a false second flag; the last
              // argument is true only for the group's preview tab.
              renderTabEntityHeader(
                  tab,
                  tab.state(isHovered.value, false),
                  tabGroup.preview == tab,
              )
              Runtime.exitScope(this)
          }
          Runtime.exitScope(this)
          // keep the hovered tab in view while its close button is shown
          if (isHovered.value && alwaysShowCloseButton) {
              // Passes the shared reference rather than its current value, with zero offset;
              // nothing happens when no anchor holder is provided.
              getCurrent(LocalScrollPreserverAnchor)?.set(ScrollAnchor(tab.eid, DpOffset.Zero, coordinates, null))
          }
      }
      Runtime.exitScope(ctx)
  }
}
