package fleet.frontend.actions

import fleet.kernel.plugins.ContributionScope
import noria.model.ActionOwnerId

/**
 * Key under which the owner providers are contributed.
 */
private object RegisteredActionOwners

/** Registers the owners of actions that [owners] names: the components whose actions the program knows. */
fun ContributionScope.actionOwners(owners: () -> List<ActionOwnerId>) = contribute(RegisteredActionOwners, owners)

/**
 * Every provider is called on each call. Duplicates are dropped, keeping the first occurrence.
 */
fun ContributionScope.registeredActionOwners(): List<ActionOwnerId> =
  get<() -> List<ActionOwnerId>>(RegisteredActionOwners).flatMap { it() }.distinct()
