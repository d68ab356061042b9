package fleet.frontend.ui.reporting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.withFrameNanos

/** Runs [block] once, when the first frame of the composition that calls it is done. */
@Composable
fun LaunchedOnFirstFrameFinished(block: suspend () -> Unit) {
  // Keyed on Unit, so recomposition never restarts it. It runs again only if the caller leaves and
  // re-enters the composition.
  LaunchedEffect(Unit) {
    withFrameNanos { }
    block()
  }
}
