// Stand-in for fleet.compose.theme's theme access: the Theme in force, the text contrast and the density.
package fleet.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import fleet.themes.DefaultTheme
import noria.NoriaContext
import noria.ReadScope
import noria.model.Theme

val LocalTheme: ProvidableCompositionLocal<Theme> = compositionLocalOf { DefaultTheme }

/** How strongly text stands out from its background: 1 draws it as the theme gives it. */
val LocalContrast: ProvidableCompositionLocal<Float> = compositionLocalOf { 1f }

/** The Theme in force where this composable runs. */
val theme: Theme
  @Composable @ReadOnlyComposable get() = LocalTheme.current

/** The Theme in force at this context; a scope that is no composition sees the default theme. */
val ReadScope.theme: Theme
  get() = if (this is NoriaContext) getCurrent(LocalTheme) else DefaultTheme

val NoriaContext.density: Density
  get() = getCurrent(LocalDensity)
