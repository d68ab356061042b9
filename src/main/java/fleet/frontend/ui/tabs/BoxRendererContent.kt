/*
 * Casts the BoxScope it receives to NoriaContext and runs the stored renderer on that context
 * inside composable, so a NoriaContext renderer can serve as Box content.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.BoxScope

import noria.NoriaContext
import noria.composable

internal class BoxRendererContent(private val renderer: @androidx.compose.runtime.Composable NoriaContext.() -> Unit) : Function1<BoxScope, Unit> {
  override fun invoke(box: BoxScope) {
    (box as NoriaContext).let { c -> c.composable { renderer.invoke(c) } }
  }
}
