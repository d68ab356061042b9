package fleet.frontend.ui.triggers

import fleet.frontend.actions.actionOwners
import fleet.kernel.plugins.ContributionScope

/** Registers the owners of the actions of noria's own components: the text input. */
fun ContributionScope.registerNoriaComponentsActionOwners() =
  actionOwners(FleetActionsRegistrationRegisterNoriaComponentsActionOwnersClosure)
