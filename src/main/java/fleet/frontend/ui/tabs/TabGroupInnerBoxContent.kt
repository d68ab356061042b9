/*
 * Draws a tab group for a follow session. The group's view is bound to the given focus binding,
 * and a thick border in the followed user's color is laid over it in the island split panel shape.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.Modifier
import noria.composable
import fleet.common.user.UserEntity
import fleet.compose.foundation.FocusBinding
import fleet.compose.foundation.focusBinding
import fleet.compose.theme.components.Thickness
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.ui.icons.userColor
import fleet.frontend.ui.layout.window.islandSplitPanelShape

internal class TabGroupInnerBoxContent(
  private val tabGroup: TabGroupEntity,
  private val focusBinding: FocusBinding,
  private val followed: UserEntity,
) : (BoxScope) -> Unit {
  override fun invoke(box: BoxScope) {
    // The cast requires the incoming BoxScope to be Noria's own; any other scope throws
    // ClassCastException.
    val box = box as noria.NoriaBoxScope
    with(box) {
      tabGroupView(tabGroup, Modifier.focusBinding(focusBinding))
      val color = userColor(followed)
      // border in the followed user's color on top of the tab group
      box.composable { Box(Modifier.matchParentSize().border(Thickness.thick, color, islandSplitPanelShape)) }
    }
  }
}
