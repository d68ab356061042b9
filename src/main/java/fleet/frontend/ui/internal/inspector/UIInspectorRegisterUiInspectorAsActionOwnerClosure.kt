/*
 * Returns a one-element list holding the UI inspector's action owner id whenever invoked.
 */
package fleet.frontend.ui.internal.inspector

import noria.model.ActionOwnerId

internal object UIInspectorRegisterUiInspectorAsActionOwnerClosure : () -> List<ActionOwnerId> {
  override fun invoke(): List<ActionOwnerId> = listOf(UI_INSPECTOR_ACTION_OWNER_ID)
}
