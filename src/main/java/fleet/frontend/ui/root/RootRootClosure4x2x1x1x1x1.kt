/*
 * Builds one window's content in a Noria context: an inspector model and a window data cell are
 * created first, then a side effect is registered with that cell. A nested scope reads the window,
 * UI root and layout root from the cell and, depending on flags, feeds the inspector, records test
 * data, sets the background and runs a macOS-only step.
 */
package fleet.frontend.ui.root

import fleet.compose.runtime.CellConsumer
import fleet.compose.runtime.rememberCell
import fleet.frontend.layout.WindowEntity
import fleet.frontend.localPluginScope
import fleet.frontend.ui.internal.inspector.UIInspectorModel
import fleet.frontend.ui.internal.inspector.uiInspectorOverlay
import fleet.util.Os
import java.util.concurrent.ConcurrentHashMap
import noria.NoriaContext
import noria.lambda
import noria.sideEffect
import noria.state
import noria.ui.loop.localRenderPerfMetrics
import noria.windowManagement.extensions.setBackgroundColor

// window provider scope
internal class RootRootClosure4x2x1x1x1x1(
  private val windowEntity: WindowEntity,
  private val windowIcons: List<ByteArray>,
  private val windowBuilder: (NoriaContext, WindowEntity) -> Unit,
  private val testDataRegistry: ConcurrentHashMap<Long, WindowTestData>?,
) : (NoriaContext) -> Unit {

  override fun invoke(context: NoriaContext) {
    // window scope
    context.lambda {
      // Created once in the window scope so that the overlay and the inspector consumer below
      // share the same model.
      val inspectorModel = UIInspectorModel(
        state(RootRootInspectorModelClosure4x2x1x1x1x1x1x1),
        state(RootRootInspectorModelClosure4x2x1x1x1x1x1x2),
        state(RootRootInspectorModelClosure4x2x1x1x1x1x1x3),
        state(RootRootInspectorModelClosure4x2x1x1x1x1x1x4),
      )
      // window data cell builder
      val windowDataCell = withWindow(windowEntity, windowIcons) {
        uiInspectorOverlay(
          windowEntity.uiInspectorEnabled == true,
          inspectorModel,
          RootRootWindowDataCellClosure4x2x1x1x1x1x1x1x1(windowBuilder, windowEntity),
        )
      }
      val pluginScope = getCurrent(localPluginScope)
      sideEffect(effect = RootRootClosure4x2x1x1x1x1x1x1(windowDataCell, pluginScope, windowEntity))
      // window data observer
      lambda {
        val (window, uiRoot, layoutRoot) = read(windowDataCell)
        // Comparing with true treats a null flag the same as a disabled one.
        if (windowEntity.uiInspectorEnabled == true) {
          val uiRootToLayoutRootThunk = rememberCell(RootRootUiRootToLayoutRootThunkClosure4x2x1x1x1x1x1x2x1(uiRoot, layoutRoot))
          val renderPerfMetrics = getCurrent(localRenderPerfMetrics)
          CellConsumer(uiRootToLayoutRootThunk, RootRootClosure4x2x1x1x1x1x1x2x1(inspectorModel, renderPerfMetrics, windowEntity))
        }
        if (testDataRegistry != null) {
          // Entries are keyed by window id, so a later put for the same window replaces its
          // earlier entry.
          testDataRegistry.put(window.windowId, WindowTestData(uiRoot.focusRoot, layoutRoot))
        }
        val backgroundColor = frameBackground()

        // When no frame background is given, setBackgroundColor is not called at all.
        if (backgroundColor != null)
          window.setBackgroundColor(backgroundColor)

        // Runs only on macOS, and only once the window entity is initialized.
        if (Os.INSTANCE.isMac && windowEntity.initialized) {
          lambda(body = RootRootClosure4x2x1x1x1x1x1x2x2(window, uiRoot))
        }
      }
    }
  }
}
