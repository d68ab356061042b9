// Stand-in for noria.ui.withModifier: a modifier given to the content from outside.
package noria.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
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
