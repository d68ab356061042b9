// Stand-in for the layouts that noria called with a context: thin adapters that run Compose's own Box in that
// context's composition, its content getting a context that is also the Box's scope; and Column's extra parameter.
package androidx.compose.foundation.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import noria.NoriaBoxScope
import noria.NoriaContext
import noria.composable

fun Box(
  context: NoriaContext,
  modifier: Modifier = Modifier,
  contentAlignment: Alignment = Alignment.TopStart,
  propagateMinConstraints: Boolean = false,
  content: (BoxScope) -> Unit,
) = context.composable {
  Box(modifier, contentAlignment, propagateMinConstraints) { content(NoriaBoxScope(currentComposer, this)) }
}

/** Column of the product's Compose, whose children could take its minimum constraints: here they keep their own. */
@Composable
fun Column(
  modifier: Modifier = Modifier,
  propagateMinConstraints: Boolean,
  content: @Composable ColumnScope.() -> Unit,
) = Column(modifier, content = content)
