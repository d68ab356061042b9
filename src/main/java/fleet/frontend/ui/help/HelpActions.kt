/*
 * Builds three help actions and registers them together in a contribution scope. Each action
 * requires the window manager action data, allows the supervisor and passes the window manager to
 * its callback closure.
 */
package fleet.frontend.ui.help

import fleet.frontend.actions.actions
import fleet.frontend.actions.allowSupervisor
import fleet.kernel.plugins.ContributionScope
import kotlinx.coroutines.launch
import noria.model.ActionId
import noria.model.CommonDataKeys
import noria.model.buildAction

/**
 * Each action id is set by its own string, not by the entry's name.
 */
enum class HelpActionIds(val id: ActionId) {
  ContactSupport(ActionId("help.contactSupport")),
  ReportToYoutrack(ActionId("help.reportToYoutrack")),
  SendFeedback(ActionId("help.sendFeedback")),
}

private val contactSupportAction = buildAction(HelpActionIds.ContactSupport.id, "Contact Support") {
  val windowManager = required(CommonDataKeys.windowManagerActionDataKey)
  allowSupervisor()
  callback(HelpActionsContactSupportActionClosure1x1(windowManager))
}

private val reportToYoutrackAction = buildAction(HelpActionIds.ReportToYoutrack.id, "Report an Issue") {
  val windowManager = required(CommonDataKeys.windowManagerActionDataKey)
  allowSupervisor()
  // Unlike the other two, this callback launches a coroutine and passes the callback's scope along
  // with the window manager to the launched block.
  callback { launch(block = HelpActionsReportToYoutrackActionClosure1x1x1(this, windowManager)) }
}

private val sendFeedbackAction = buildAction(HelpActionIds.SendFeedback.id, "Send Feedback") {
  val windowManager = required(CommonDataKeys.windowManagerActionDataKey)
  allowSupervisor()
  callback(HelpActionsSendFeedbackActionClosure1x1(windowManager))
}

/** Registers the actions that open the vendor's support, issue tracker and feedback pages. */
fun ContributionScope.helpActions() {
  actions(contactSupportAction, reportToYoutrackAction, sendFeedbackAction)
}
