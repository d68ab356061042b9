/*
 * Feeds the UI inspector with the window's size and a count of renders.
 */
package fleet.frontend.ui.root

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.unit.IntSize
import fleet.frontend.layout.WindowEntity
import fleet.frontend.ui.internal.inspector.UIInspectorModel
import noria.NoriaContext
import noria.set
import noria.ui.loop.RenderPerfMetrics

// feeds the inspector with the window's size and counts the renders it sees
internal class RootRootClosure4x2x1x1x1x1x1x2x1(
  private val inspectorModel: UIInspectorModel,
  private val renderPerfMetrics: RenderPerfMetrics,
  private val windowEntity: WindowEntity,
) : (NoriaContext, State<IntSize?>) -> Unit {
  override fun invoke(context: NoriaContext, size: State<IntSize?>) {
    // Reads here are not observed, so neither the size nor the counter makes the caller run again.
    // Each call adds 1 to renders.
    Snapshot.withoutReadObservation {
      inspectorModel.rootSize.set(size.value)
      inspectorModel.renders.update { it + 1 }
    }
  }
}
