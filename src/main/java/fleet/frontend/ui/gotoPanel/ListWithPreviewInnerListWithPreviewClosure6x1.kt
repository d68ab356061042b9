/*
 * Deletes, in one change transaction, each listed view entity that still exists, and skips any
 * that have already been removed.
 */
package fleet.frontend.ui.gotoPanel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.takeIfExists
import fleet.frontend.navigation.ViewEntity

internal class ListWithPreviewInnerListWithPreviewClosure6x1(private val toDelete: List<ViewEntity<*>>) : (ChangeScope) -> Unit {
  override fun invoke(transaction: ChangeScope) {
    toDelete.forEach { viewEntity ->
      viewEntity.takeIfExists()?.let { viewEntity ->
        transaction.delete(viewEntity)
      }
    }
  }
}
