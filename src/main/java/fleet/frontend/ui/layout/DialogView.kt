/*
 * Shows a dialog entity inside a dialog layout and sets up how it closes and confirms.
 * dialogEntityView builds a chain of focus data from the dialog. Depending on the dialog's closeOn
 * set and defaultAction, it adds cancel data and a Confirm action. It then passes the body to
 * renderDialog. closeDialogAction deletes the dialog entity in a saga, and registerDialogActionIds
 * adds that action and the reported actions to a contribution scope.
 */
package fleet.frontend.ui.layout

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.Entity
import fleet.compose.foundation.contextActions
import fleet.compose.foundation.focusData
import fleet.compose.foundation.layout.DialogLayout
import fleet.compose.foundation.layout.NoriaDialogProperties
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.actions
import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.reportedActions
import fleet.frontend.layout.CloseOn
import fleet.frontend.layout.DialogEntity
import fleet.frontend.localPluginScope
import fleet.frontend.renderDialog
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.saga
import noria.NoriaContext
import noria.model.Action
import noria.model.ActionPresentation
import noria.model.CommonTrigger
import noria.model.buildAction
import noria.scope
import noria.ui.core.boundary

@Composable
fun <T : Entity> NoriaContext.dialogEntityView(dialog: DialogEntity<T>) {
  // Scoping by the dialog's entity id ties this rendered subtree to that one dialog.
  scope(dialog.eid) {
    boundary {
      val pluginScope = getCurrent(localPluginScope)

      val modifier =
        Modifier.focusData(DialogViewDialogEntityViewFocusDataModifierClosure1x1x1(dialog))
          .let { modifier ->
            when (CloseOn.CANCEL in dialog.closeOn) {
              // The extra cancel-related focus data is attached only when CANCEL is listed in
              // closeOn.
              true -> modifier.focusData(DialogViewDialogEntityViewFocusDataModifierClosure1x1x2x1)
              else -> modifier
            }
          }
          .let { modifier ->
            when (dialog.defaultAction) {
              // Without a defaultAction, this modifier registers no Confirm action, so the
              // ConfirmDialog trigger gets nothing from here.
              null -> modifier
              else -> modifier.contextActions(
                Action(
                  id = DialogActionIds.Confirm.id,
                  requirements = setOf(FleetDataKeys.window),
                  presentation = ActionPresentation("Confirm Dialog"),
                  triggers = setOf(CommonTrigger.ConfirmDialog),
                  perform = DialogViewDialogEntityViewFocusDataModifierClosure1x1x3x1(pluginScope, dialog)
                )
              )
            }
          }

      // Clicking outside dismisses only when CLICK_OUTSIDE is in closeOn. The third argument is
      // built from the plugin scope and the dialog, and the trailing lambda draws the dialog body.
      DialogLayout(
        modifier,
        NoriaDialogProperties(
          dismissOnClickOutside = CloseOn.CLICK_OUTSIDE in dialog.closeOn,
          initialFocusPolicy = dialog.focusPolicy
        ),
        DialogViewDialogEntityViewClosure1x1x1(pluginScope, dialog)
      ) {
        (this as NoriaContext).renderDialog(dialog)
      }
    }
  }
}

val closeDialogAction: Action = buildAction(DialogActionIds.Close.id, "Close Dialog") {
  allowSupervisor()
  shortcut(CommonTrigger.Cancel)
  // Both data keys are declared as requirements, and the callback later reads the dialog entity
  // back through the dialog handle.
  required(DialogDataKeys.allowCloseOnCancel)
  val dialog = required(DialogDataKeys.dialogEntity)

  callback {
    coroutineScope.saga {
      change {
        // Deletion happens inside a change block in a saga launched on the callback's coroutine
        // scope.
        delete(this@callback.getValue(dialog))
      }
    }
  }
}

/**
 * Adds the shared close action and the reported actions to the given contribution scope.
 */
fun ContributionScope.registerDialogActionIds() {
  actions(closeDialogAction)
  reportedActions(DialogViewRegisterDialogActionIdsClosure)
}
