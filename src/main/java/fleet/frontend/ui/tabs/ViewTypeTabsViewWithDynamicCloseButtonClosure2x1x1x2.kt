/*
 * Draws the content for one Wrapper state. If its value is present, the renderer runs inside a Box
 * with 4 dp end padding that passes its minimum constraints to the child. If the value is null,
 * nothing is drawn.
 */
package fleet.frontend.ui.tabs

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import noria.NoriaContext

internal object ViewTypeTabsViewWithDynamicCloseButtonClosure2x1x1x2 : Function2<AnimatedVisibilityScope, Wrapper<@androidx.compose.runtime.Composable NoriaContext.() -> Unit>, Unit> {
  override public fun invoke(scope: AnimatedVisibilityScope, wrapper: Wrapper<@androidx.compose.runtime.Composable NoriaContext.() -> Unit>) {
    val renderer = wrapper.value
    if (renderer != null) {
      // The AnimatedVisibilityScope must also be a NoriaContext; otherwise this cast throws.
      val context: NoriaContext = scope as NoriaContext
      val content = noria.impl.`Runtime`.`closure`<Function1<BoxScope, Unit>>(arrayOf<Any?>(wrapper), BoxRendererContent(renderer))
      Box(context, Modifier.padding(end = 4.dp), propagateMinConstraints = true, content = content)
    }
  }
}
