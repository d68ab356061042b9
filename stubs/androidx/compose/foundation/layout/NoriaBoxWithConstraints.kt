// Stand-in for BoxWithConstraints called with a context: Compose's own, its content getting a context on the
// subcomposition it runs in, with the constraints.
package androidx.compose.foundation.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import noria.NoriaContext
import noria.composable

/**
 * The content's context; it is no BoxWithConstraintsScope (a layout scope), so that it stays reachable inside the
 * layouts of the content.
 */
class NoriaBoxWithConstraintsScope(composer: Composer, private val scope: BoxWithConstraintsScope) : NoriaContext(composer) {
  val constraints: Constraints get() = scope.constraints
  val maxWidth: Dp get() = scope.maxWidth
  val maxHeight: Dp get() = scope.maxHeight
}

fun NoriaContext.BoxWithConstraints(
  modifier: Modifier = Modifier,
  contentAlignment: Alignment = Alignment.TopStart,
  propagateMinConstraints: Boolean = false,
  content: @Composable NoriaBoxWithConstraintsScope.() -> Unit,
) = composable { NoriaBoxWithConstraints(modifier, contentAlignment, propagateMinConstraints, content) }

@Composable
private fun NoriaBoxWithConstraints(
  modifier: Modifier,
  contentAlignment: Alignment,
  propagateMinConstraints: Boolean,
  content: @Composable NoriaBoxWithConstraintsScope.() -> Unit,
) {
  BoxWithConstraints(modifier, contentAlignment, propagateMinConstraints) {
    NoriaBoxWithConstraintsScope(currentComposer, this).content()
  }
}
