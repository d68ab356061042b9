package fleet.frontend.ui.tabs

import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.noriaCollectIsHoveredAsState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.actionContextCollector
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.TabGroupEntity

import noria.NoriaContext
import noria.remember
import noria.ui.withModifier

internal class RenderTabItemLambda(
  val tabGroup: TabGroupEntity,
  val tab: TabEntity,
  val alwaysShowCloseButton: Boolean
) : Function1<NoriaContext, Unit> {
  override fun invoke(p1: NoriaContext) {
    // The same source feeds both the hover state and the hoverable modifier
    val interactionSource = p1.remember { MutableInteractionSource() }
    val isHoveredDelegate = noriaCollectIsHoveredAsState(interactionSource, p1)
    val actionContextCollector = p1.remember { ActionContextCollector() }
    withModifier(p1, Modifier.actionContextCollector(actionContextCollector).hoverable(interactionSource)) { p2: NoriaContext ->
      p2.apply {
        renderTabInfo(tab, actionContextCollector)
        renderCloseButton(tabGroup, tab, alwaysShowCloseButton || readIsHovered(isHoveredDelegate))
      }
    }
  }

  companion object {
    fun readIsHovered(isHovered: State<Boolean>): Boolean {
      return isHovered.value
    }
  }
}
