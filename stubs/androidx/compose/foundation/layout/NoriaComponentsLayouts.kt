// Stand-in for the layouts as the components' lowered code calls them: an empty Box on a context, a Box over a scope
// that takes the pointer input from what is under it, a Box that tracks hovering over all its children, a Row whose
// children could take its minimum constraints (here they keep their own), and matchParentSize given the modifier.
package androidx.compose.foundation.layout

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import noria.NoriaContext
import noria.composable
import noria.noriaContext

/** An empty box. */
fun Box(context: NoriaContext, modifier: Modifier) = context.composable { Box(modifier) }

/** A box over [scope]'s content; with [interceptInputs] the pointer events over it do not reach what is under it. */
fun Box(scope: BoxScope, modifier: Modifier, interceptInputs: Boolean, content: @Composable NoriaContext.() -> Unit) =
  (scope as NoriaContext).composable {
    val intercept = if (!interceptInputs) Modifier else Modifier.pointerInput(Unit) {
      awaitPointerEventScope { while (true) awaitPointerEvent(PointerEventPass.Initial).changes.forEach { it.consume() } }
    }
    Box(modifier.then(intercept)) { noriaContext().content() }
  }

fun BoxScope.matchParentSize(modifier: Modifier): Modifier = with(this) { modifier.matchParentSize() }

/** A box; its children report hovering whether or not [shouldHandleMouseOverRecursively] (Compose always does). */
@Suppress("UNUSED_PARAMETER")
@Composable
fun Box(modifier: Modifier, shouldHandleMouseOverRecursively: Boolean, content: @Composable BoxScope.() -> Unit) =
  Box(modifier, content = content)

@Suppress("UNUSED_PARAMETER")
fun NoriaContext.Row(modifier: Modifier, propagateMinConstraints: Boolean, content: @Composable RowScope.() -> Unit) =
  composable { Row(modifier, content = content) }
