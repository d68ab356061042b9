// Stand-in for noriaComposed of the product's fork of Compose ui: Modifier.composed whose factory gets a
// NoriaContext on the composition that materializes the modifier.
package androidx.compose.ui

import androidx.compose.runtime.Composable
import noria.NoriaContext
import noria.noriaContext

fun Modifier.noriaComposed(factory: @Composable Modifier.(NoriaContext) -> Modifier): Modifier =
  composed { factory(noriaContext()) }
