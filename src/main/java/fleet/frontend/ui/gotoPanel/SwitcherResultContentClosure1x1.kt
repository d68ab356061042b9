/*
 * Draws the go-to panel's hint label reading No open tabs in the given context.
 */
package fleet.frontend.ui.gotoPanel

import noria.NoriaContext
import noria.composable
import noria.noriaContext

internal object SwitcherResultContentClosure1x1 : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    context.composable { noriaContext().gotoPanelHintLabel("No open tabs") }
  }
}
