/*
 * Fills both sides of a split in the air window layout. The first side holds the conversation
 * panel's content and the second holds the context panel. Each side uses the island panel shape
 * and is wrapped in a focus binding group rooted at its own panel's entity id, so focus is tracked
 * separately for each panel.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fleet.compose.foundation.focusBindingGroup
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.layout.AirWindowLayoutEntity
import fleet.frontend.navigation.RenderLocation
import fleet.frontend.renderEntity
import noria.ui.components.split.SplitContext
import noria.ui.components.split.SplitModel
import noria.ui.withModifier

internal class AirWindowViewRenderAirWindowLayoutClosure1x2(
  private val windowLayoutEntity: AirWindowLayoutEntity,
) {

  @Composable
  operator fun invoke(splitContext: SplitContext, splitModel: SplitModel) {
    with(splitContext) {
      first(shape = islandSplitPanelShape) {
        withModifier(
          focusBindingGroup(
            modifier = Modifier.background(theme[ThemeKeys.islandBackground]),
            bindingRoot = windowLayoutEntity.conversationPanel.eid,
          )
        ) {
          // single() requires the conversation panel to have exactly one child; with zero or
          // several children it throws instead of rendering.
          renderEntity(windowLayoutEntity.conversationPanel.children.single(), RenderLocation.CustomInView)
        }
      }
      second(shape = islandSplitPanelShape) {
        // When the context panel is hidden, the second side is still declared but stays empty.
        if (windowLayoutEntity.contextPanel.visible) {
          withModifier(focusBindingGroup(modifier = Modifier, bindingRoot = windowLayoutEntity.contextPanel.eid)) {
            // Unlike the first side, this renders the panel entity itself rather than a child, and
            // renders it at the Panel location.
            renderEntity(windowLayoutEntity.contextPanel, RenderLocation.Panel)
          }
        }
      }
    }
  }
}
