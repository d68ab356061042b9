package fleet.frontend.actions

import fleet.kernel.plugins.ContributionScope
import noria.model.Action
import noria.model.ActionBuilder
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.ActionPresentation
import noria.model.ActionTag
import noria.model.Trigger
import noria.model.actions

/** Tags the actions that also run in the supervisor, the front end that opens no workspace. */
val SUPERVISOR_TAG: ActionTag = ActionTag("supervisor")

/**
 * Marks the action to run in the supervisor as well.
 */
fun ActionBuilder.allowSupervisor() = tag(SUPERVISOR_TAG)

/**
 * RegisteredActions and ReportedActions are separate keys, so the two lists never mix.
 */
private object RegisteredActions

private object ReportedActions

/** Registers [actions]: they run wherever their requirements are in the action context. */
fun ContributionScope.actions(vararg actions: Action) {
  // One contribution per action, so registeredActions lists them in the order given.
  for (action in actions) contribute(RegisteredActions, action)
}

/** Registers the ids of the actions whose runs are reported to the usage statistics. */
fun ContributionScope.reportedActions(ids: () -> List<ActionId>) = contribute(ReportedActions, ids)

fun ContributionScope.registeredActions(): List<Action> = get(RegisteredActions)

/**
 * Every provider is called on each call, and duplicate ids collapse. With no registrations, the
 * set is empty.
 */
fun ContributionScope.reportedActionIds(): Set<ActionId> = get<() -> List<ActionId>>(ReportedActions).flatMapTo(HashSet()) { it() }

/** The actions that [actionContext] offers, with their presentation there, only those that [actionTrigger] starts if given. */
fun collectActions(actionContext: ActionContext, actionTrigger: Trigger? = null): List<Pair<Action, ActionPresentation>> =
  actionContext.actions()
    .filter { actionTrigger == null || it.isStartedBy(actionTrigger) }
    .mapNotNull { action -> action.presentation(actionContext)?.let { action to it } }
