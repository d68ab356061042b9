package fleet.frontend.ui.layout.window

import androidx.compose.foundation.layout.BoxScope
import fleet.frontend.layout.AirWindowLayoutEntity
import fleet.frontend.layout.WindowEntity
import noria.NoriaContext
import noria.composable
import noria.noriaContext

/** The window's box, a context of its composition, draws the Air layout in it. */
fun BoxScope.renderAirWindowLayout(windowEntity: WindowEntity, windowLayoutEntity: AirWindowLayoutEntity) =
  (this as NoriaContext).composable { noriaContext().renderAirWindowLayout(windowEntity, windowLayoutEntity) }
