package fleet.frontend.ui.fus

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** Usage statistics: this build records no event anywhere. */
class FusApiNoria {
  fun logEvent(group: String, event: String, data: Map<String, Any?> = emptyMap()) {}
}

/**
 * This is a static local, so every composition gets the same no-op recorder unless another is
 * provided.
 */
val LocalFusApiNoria: ProvidableCompositionLocal<FusApiNoria> = staticCompositionLocalOf { FusApiNoria() }
