package fleet.frontend.ui.layout.window

import fleet.frontend.actions.actions
import fleet.kernel.plugins.ContributionScope
import noria.model.ActionId
import noria.model.DataKey
import noria.model.buildAction
import noria.windowManagement.api.Window

/** The native window of the component: the window puts it in the action context. */
val NativeWindowDataKey: DataKey<Window> = DataKey("nativeWindow")

object WindowUIActionIds {
  val MinimizeWindow: ActionId = ActionId("fleet.MinimizeWindow")
}

fun ContributionScope.windowUIActions() = actions(
  buildAction(WindowUIActionIds.MinimizeWindow, "Minimize") {
    // The window is taken from the action context when the action is built, and the minimize
    // closure keeps that window.
    val window = required(NativeWindowDataKey)
    dynamic(WindowUIActionsWindowUIActionsClosure2x1(window))
  },
)
