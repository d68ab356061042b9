/*
 * Registers miscellaneous UI actions with the contribution scope: focus next and focus previous
 * among traversable focus targets, an exit action, and an emoji picker action that is added only
 * on macOS.
 */
package fleet.frontend.ui

import fleet.frontend.actions.SUPERVISOR_TAG
import fleet.frontend.actions.actions
import fleet.frontend.actions.allowSupervisor
import fleet.kernel.plugins.ContributionScope
import fleet.util.Os
import noria.model.Action
import noria.model.ActionPresentation
import noria.model.CommonDataKeys
import noria.model.CommonTrigger
import noria.model.buildAction

fun ContributionScope.miscActions() {
  // Both focus actions require traversable focus targets in the context, and each is bound to its
  // own common trigger and closure.
  actions(
    Action(id = MiscActionId.FocusNextControl.id,
           requirements = setOf(CommonDataKeys.traversableFocusTargets),
           presentation = ActionPresentation("Focus Next", tags = listOf(SUPERVISOR_TAG)),
           triggers = setOf(CommonTrigger.FocusNext),
           perform = UiActionsMiscActionsClosure
    ),
    Action(id = MiscActionId.FocusPrevControl.id,
           requirements = setOf(CommonDataKeys.traversableFocusTargets),
           presentation = ActionPresentation("Focus Previous", tags = listOf(SUPERVISOR_TAG)),
           triggers = setOf(CommonTrigger.FocusPrev),
           perform = UiActionsMiscActionsClosure2
    ),
    buildAction(MiscActionId.Exit.id,
                if (Os.INSTANCE.isMac) "Quit Fleet" else "Exit"
    ) {
      shortcut(CommonTrigger.Exit)
      // Reading the window manager here makes it a requirement of the action, and the callback
      // captures it together with this contribution scope.
      val windowManager = required(CommonDataKeys.windowManagerActionDataKey)
      allowSupervisor()
      callback(UiActionsMiscActionsClosure3x1(windowManager, this@miscActions))
    }
  )
  // A separate actions call keeps the emoji picker out of the list on other platforms.
  if (Os.INSTANCE.isMac) {
    actions(
      buildAction(
        MiscActionId.ShowEmojiAndSymbols.id,
        "Emoji & Symbols",
        UiActionsMiscActionsClosure4
      )
    )
  }
}
