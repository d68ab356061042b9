/*
 * Runs the given builder through overlaysSupport inside runtime scope 2125 and closes the scope
 * afterwards.
 */
package fleet.frontend.ui.root

import noria.NoriaContext

internal class RootWithWindowWindowDataClosure3x1x1(private val builder: (NoriaContext) -> Unit) : Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    noria.impl.Runtime.enterScope(context, 2125)
    overlaysSupport(context, builder)
    noria.impl.Runtime.exitScope(context)
  }
}
