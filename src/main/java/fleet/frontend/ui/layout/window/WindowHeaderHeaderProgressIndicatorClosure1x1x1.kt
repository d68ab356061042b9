/*
 * A stateless singleton that calls progressesPopup on whatever context invokes it.
 */
package fleet.frontend.ui.layout.window

import noria.NoriaContext

internal object WindowHeaderHeaderProgressIndicatorClosure1x1x1 : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    context.progressesPopup()
  }
}
