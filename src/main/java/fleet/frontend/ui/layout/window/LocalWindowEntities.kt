package fleet.frontend.ui.layout.window

import androidx.compose.runtime.ProvidableCompositionLocal
import fleet.frontend.layout.WindowEntity

/** The window being drawn ([LocalWindowEntity]). */
val localWindowEntity: ProvidableCompositionLocal<WindowEntity> get() = LocalWindowEntity
