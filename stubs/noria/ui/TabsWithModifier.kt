// Stand-in for noria.ui.withModifier as lowered code calls it: the context given as the first argument; the content's
// context is also the scope of the box that carries the modifier.
package noria.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import noria.NoriaBoxScope
import noria.NoriaContext
import noria.composable

fun withModifier(context: NoriaContext, modifier: Modifier, content: (NoriaContext) -> Unit) =
  context.composable { ModifierBoxOf(modifier, content) }

@Composable
private fun ModifierBoxOf(modifier: Modifier, content: (NoriaContext) -> Unit) =
  Box(modifier, propagateMinConstraints = true) { content(NoriaBoxScope(currentComposer, this)) }
