/*
 * Suspend callback that opens a change transaction and stores the given action context collector
 * in the window entity's actionContextCollectorAttr.
 */
package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.exists

import fleet.compose.theme.ActionContextCollector
import fleet.frontend.layout.WindowEntity
import fleet.kernel.change

import kotlinx.coroutines.CoroutineScope

internal class WindowViewRenderFleetWindowLayoutClosure1x1(
  private val windowEntity: WindowEntity,
  private val actionContextCollector: ActionContextCollector,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    change {
      // If the window entity no longer exists when the transaction runs, nothing is written.
      if (windowEntity.exists()) {
        windowEntity[WindowEntity.actionContextCollectorAttr] = actionContextCollector
      }
    }
  }
}
