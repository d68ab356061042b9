/*
 * Wraps a builder as a one-argument function that, inside a numbered runtime scope, adds to the
 * given context a boundary built from that builder.
 */
package fleet.frontend.ui.root

import noria.NoriaContext
import noria.ui.core.boundary

internal class RootWithWindowWindowDataClosure3x1 internal constructor(private val builder: (NoriaContext) -> Unit): Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    noria.impl.Runtime.enterScope(context, 2126)
    context.boundary(RootWithWindowWindowDataClosure3x1x1(builder))
    noria.impl.Runtime.exitScope(context)
  }
}
