// Stand-in for noria.ui.components' smaller pieces: the style of tab headers, clicks on a part of the composition
// (taken, or passed on to the handlers under the pointer), and the mouse blocker that keeps clicks from what is below.
package noria.ui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import noria.NoriaBoxScope
import noria.NoriaContext
import noria.composable
import noria.model.Propagate
import noria.noriaContext

/** How tab headers look: the old flat tabs, or one of the newer rounded ones. */
enum class TabsStyle { Old, New, NewDynamic, NewOverlay }

/**
 * Runs [onClick] when [content] is clicked. With [Propagate.CONTINUE] the click goes on to the handlers under the
 * pointer as if this one did not see it; with [Propagate.STOP] it is taken.
 */
fun NoriaContext.clickable(onClick: () -> Unit, propagate: Propagate = Propagate.STOP, content: NoriaContext.() -> Unit) = composable {
  val currentOnClick by rememberUpdatedState(onClick)
  Box(Modifier.pointerInput(propagate) {
    awaitEachGesture {
      awaitFirstDown(requireUnconsumed = propagate == Propagate.STOP)
      val up = waitForUpOrCancellation()
      if (up != null) {
        if (propagate == Propagate.STOP) up.consume()
        currentOnClick()
      }
    }
  }, propagateMinConstraints = true) {
    noriaContext().content()
  }
}

/** Takes the pointer events that reach it, so that what is below gets none. */
fun Modifier.mouseBlocker(): Modifier = pointerInput(Unit) {
  awaitPointerEventScope {
    while (true) {
      val event = awaitPointerEvent(PointerEventPass.Main)
      event.changes.forEach { it.consume() }
    }
  }
}

/** [content] with the pointer events that reach it kept from what is below. */
fun NoriaContext.mouseBlocker(content: NoriaContext.() -> Unit) = composable {
  Box(Modifier.mouseBlocker()) { NoriaBoxScope(currentComposer, this).content() }
}
