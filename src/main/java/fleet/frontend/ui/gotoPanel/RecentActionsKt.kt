package fleet.frontend.ui.gotoPanel

import com.jetbrains.rhizomedb.ChangeScope
import fleet.util.bifurcan.List as BList
import noria.model.ActionId

private const val RecentActionsLimit = 20

internal object RecentActionsCompanionClosure : (Int) -> RecentActions {
  override fun invoke(eid: Int): RecentActions = RecentActions(eid)
}

/** The ids of the actions run from Go to Action, the latest first. */
fun recentActionIds(): List<ActionId> = RecentActions.singleOrNull()?.actionIDs?.toList().orEmpty()

/** Puts [id] first among the recent actions. */
fun ChangeScope.rememberRecentAction(id: ActionId) {
  // Any earlier copy is dropped first, so [b, a, c] with a becomes [a, b, c], and the oldest past
  // 20 fall off.
  val ids: BList<ActionId> = (listOf(id) + recentActionIds().filter { it != id }).take(RecentActionsLimit)
  val entity = RecentActions.singleOrNull() ?: new(RecentActions) { it[RecentActions.ActionIDsAttr] = ids }
  entity[RecentActions.ActionIDsAttr] = ids
}
