/*
 * Renders one tab item, its info and then its close button, inside a modifier that collects action
 * context and tracks hover. The close button is shown when the caller forces it or when the
 * pointer is over the item.
 */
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
  override fun invoke(context: NoriaContext) {
    // The same source feeds both the hover state and the hoverable modifier
    val interactionSource = context.remember { MutableInteractionSource() }
    val isHoveredDelegate = noriaCollectIsHoveredAsState(interactionSource, context)
    // Remembered so the same collector outlives recompositions and is shared by the modifier and
    // renderTabInfo.
    val actionContextCollector = context.remember { ActionContextCollector() }
    withModifier(context, Modifier.actionContextCollector(actionContextCollector).hoverable(interactionSource)) { modified: NoriaContext ->
      modified.apply {
        renderTabInfo(tab, actionContextCollector)
        // Because of the short-circuit, the hover state is read only when alwaysShowCloseButton is
        // false.
        renderCloseButton(tabGroup, tab, alwaysShowCloseButton || readIsHovered(isHoveredDelegate))
      }
    }
  }

  companion object {
    /**
     * Reads State.value at call time, so the value comes from inside the close-button render
     * rather than from when the delegate was created.
     */
    fun readIsHovered(isHovered: State<Boolean>): Boolean {
      return isHovered.value
    }
  }
}
