/*
 * Copies a panel's length from a local cell into the panel entity's length attribute when run as a
 * database change.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.ui.unit.Dp
import com.jetbrains.rhizomedb.ChangeScope
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.WindowEntity
import noria.StateCell
import noria.readNonReactive

internal class WindowViewSplitStateCellUpdateClosure1x1x1(
  private val windowEntity: WindowEntity,
  private val splitPanelEntity: SplitPanelEntity,
  private val localState: StateCell<Dp?>,
) : (ChangeScope) -> Unit {
  override fun invoke(scope: ChangeScope) {
    // The entities may have been deleted before the change runs, so it writes only when both still
    // exist; a null local length is written as null.
    if (scope.exists(windowEntity) && scope.exists(splitPanelEntity)) {
      scope[splitPanelEntity, SplitPanelEntity.lengthAttr] = localState.readNonReactive()?.value
    }
  }
}
