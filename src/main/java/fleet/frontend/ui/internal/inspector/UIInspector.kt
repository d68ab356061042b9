package fleet.frontend.ui.internal.inspector

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import noria.NoriaContext
import noria.StateCell
import noria.composable
import noria.noriaContext

/** What the UI inspector shows: where the pointer is, the size of the window's content, its frames and renders. */
class UIInspectorModel(
  val pointer: StateCell<Offset?>,
  val rootSize: StateCell<IntSize?>,
  val renders: StateCell<Int>,
  val frames: StateCell<Int>,
)

/** The window's content, with the inspector's panel over it while [enabled]. */
fun NoriaContext.uiInspectorOverlay(enabled: Boolean, model: UIInspectorModel, content: NoriaContext.() -> Unit) = composable {
  Box(Modifier.fillMaxSize().onPointerEvent(PointerEventType.Move) { event ->
    if (enabled) model.pointer.update { event.changes.firstOrNull()?.position }
  }) {
    noriaContext().content()
    if (enabled) {
      val ctx = noriaContext()
      Column(Modifier.align(Alignment.BottomEnd).padding(8.dp).background(Color(0xE0202020)).padding(8.dp)) {
        BasicText("UI Inspector")
        BasicText("pointer: ${ctx.read(model.pointer)}")
        BasicText("window: ${ctx.read(model.rootSize)}")
        BasicText("renders: ${ctx.read(model.renders)}, frames: ${ctx.read(model.frames)}")
      }
    }
  }
}
