// Stand-in for noria.ui.withModifier: a modifier given to the content from outside; also as lowered code calls it, the
// context given as the first argument and the content's context also the scope of the box that carries the modifier.
package noria.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import noria.NoriaBoxScope
import noria.NoriaContext
import noria.composable
import noria.noriaContext

/** Draws [content] inside a box that carries [modifier]. */
fun NoriaContext.withModifier(modifier: Modifier, content: NoriaContext.() -> Unit) = composable {
  ModifierBox(modifier, content)
}

@Composable
private fun ModifierBox(modifier: Modifier, content: NoriaContext.() -> Unit) {
  Box(modifier, propagateMinConstraints = true) { noriaContext().content() }
}

@JvmName("withModifierOf")
fun withModifier(context: NoriaContext, modifier: Modifier, content: (NoriaContext) -> Unit) =
  context.composable { ModifierBoxOf(modifier, content) }

@Composable
private fun ModifierBoxOf(modifier: Modifier, content: (NoriaContext) -> Unit) =
  Box(modifier, propagateMinConstraints = true) { content(NoriaBoxScope(currentComposer, this)) }
