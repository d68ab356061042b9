package fleet.frontend.ui.gotoPanel

import fleet.frontend.navigation.NavigationDataKeys
import fleet.navigation.common.api.ViewLocation
import noria.ClosureContext
import noria.model.ActionContext
import noria.model.DataKey

/**
 * Kept private, so the key is reached only through NavigationDataKeys.navigationData, which always
 * returns this one instance, so puts and gets meet.
 */
private val gotoNavigationData: DataKey<suspend (ActionContext) -> List<ViewLocation>> = DataKey("gotoNavigationData")

/** Where the selected items of a go-to list navigate to: "Open in Split" opens them. */
val NavigationDataKeys.navigationData: DataKey<suspend (ActionContext) -> List<ViewLocation>> get() = gotoNavigationData

/** This item function as one over any item (the list hands its items back untyped). */
@Suppress("UNCHECKED_CAST")
internal fun <T> (suspend ClosureContext.(T) -> ViewLocation?).anyItem(): suspend (ClosureContext, Any?) -> ViewLocation? =
  this as suspend (ClosureContext, Any?) -> ViewLocation?
