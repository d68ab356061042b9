package fleet.frontend.ui.db

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import fleet.util.openmap.MutableBoundedOpenMap
import noria.StateCell

/** The key domain of the initial values that views of one kernel share. */
interface InitialValuesContext

/**
 * Neither local has a default. Reading one in a composition that does not provide it throws. Cells
 * are grouped by entity id, then by key.
 */
val localDurableCells: ProvidableCompositionLocal<HashMap<Int, HashMap<String, StateCell<Any?>>>> =
  staticCompositionLocalOf { error("localDurableCells is not provided") }

val localSharedInitialValues: ProvidableCompositionLocal<MutableBoundedOpenMap<InitialValuesContext>> =
  staticCompositionLocalOf { error("localSharedInitialValues is not provided") }
