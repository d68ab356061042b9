/*
 * A singleton function object that, when invoked, returns a one-element list holding only the
 * text-input action owner id.
 */
package fleet.frontend.ui.triggers

import noria.model.ActionOwnerId
import noria.ui.components.TEXT_INPUT_ACTION_OWNER_ID

internal object FleetActionsRegistrationRegisterNoriaComponentsActionOwnersClosure : () -> List<ActionOwnerId> {
    override fun invoke(): List<ActionOwnerId> = listOf(TEXT_INPUT_ACTION_OWNER_ID)
}
