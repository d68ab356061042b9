// Stand-in for fleet.compose.theme's accessor functions: the Theme and the Density in force where a composable runs,
// and the Theme at a context.
package fleet.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import noria.NoriaContext
import noria.model.Theme

/** The Theme in force where this composable runs. */
@Composable
@ReadOnlyComposable
fun getTheme(): Theme = LocalTheme.current

/** The Density in force where this composable runs. */
@Composable
@ReadOnlyComposable
fun getDensity(): Density = LocalDensity.current

/** The Theme in force at this context. */
fun NoriaContext.getTheme(): Theme = getCurrent(LocalTheme)
