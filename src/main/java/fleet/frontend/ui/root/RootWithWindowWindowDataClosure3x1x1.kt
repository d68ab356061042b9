package fleet.frontend.ui.root

import noria.NoriaContext

internal class RootWithWindowWindowDataClosure3x1x1(private val builder: (NoriaContext) -> Unit) : Function1<NoriaContext, Unit> {
  override fun invoke(boundary: NoriaContext) {
    noria.impl.Runtime.enterScope(boundary, 2125)
    overlaysSupport(boundary, builder)
    noria.impl.Runtime.exitScope(boundary)
  }
}
