package fleet.frontend.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.modifiers.tooltip
import noria.NoriaContext
import noria.composable
import noria.noriaContext

/** [content] with a tooltip that [pathProvider] gives (none when it gives null); lowered callers pass the context first. */
fun withPathTooltip(context: NoriaContext, pathProvider: () -> String?, content: NoriaContext.() -> Unit) = context.composable {
  val text = pathProvider()
  Box(if (text.isNullOrEmpty()) Modifier else Modifier.tooltip(text), propagateMinConstraints = true) { noriaContext().content() }
}
