// Stand-in for fleet.compose.theme's accessor functions: the Theme and the Density in force where a composable runs.
package fleet.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import noria.model.Theme

/** The Theme in force where this composable runs. */
@Composable
@ReadOnlyComposable
fun getTheme(): Theme = LocalTheme.current

/** The Density in force where this composable runs. */
@Composable
@ReadOnlyComposable
fun getDensity(): Density = LocalDensity.current
