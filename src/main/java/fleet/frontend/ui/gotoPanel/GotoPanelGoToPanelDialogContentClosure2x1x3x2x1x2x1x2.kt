/*
 * Renders an inline progress indicator while the searching cell is true, delayed so that brief
 * searches show nothing.
 */
package fleet.frontend.ui.gotoPanel

import fleet.compose.theme.components.progressIndicators.ProgressInline
import fleet.compose.theme.launchRestart
import kotlinx.coroutines.delay
import noria.NoriaContext
import noria.StateCell
import noria.state

internal class GotoPanelGoToPanelDialogContentClosure2x1x3x2x1x2x1x2(
  val searching: StateCell<Boolean>
) : Function1<NoriaContext, Unit> {
  override fun invoke(boundary: NoriaContext): Unit = run {
    if (boundary.read(searching)) {
      // show starts false and only the delayed coroutine below sets it.
      val show = state(boundary) {
        false
      }
      // The progress indicator appears only if the search lasts longer than 300 ms
      launchRestart(boundary) {
        delay(300)
        show.update { true }
      }
      // Reads show reactively, so the flag turning true after the delay re-renders this part with
      // the indicator.
      if (boundary.read(show)) ProgressInline(boundary)
    }
  }
}
