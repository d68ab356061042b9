/*
 * Passes a split panel's measured pixel size on as a layout change. If the panel is the main panel
 * of its window's fleet layout, the width and height are converted to Dp with the context's
 * density. They are then queued through the plugin scope's changeAsync as a
 * SplitPanelViewSplitPanelClosure1x2x2, together with the splitter width.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize

import fleet.compose.theme.density
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.layout
import fleet.frontend.layout.window
import fleet.kernel.plugins.PluginScope

import noria.NoriaContext

internal class SplitPanelViewSplitPanelClosure1x2(
  private val splitPanelEntity: SplitPanelEntity,
  private val context: NoriaContext,
  private val pluginScope: PluginScope,
  private val splitterWidth: Dp,
) : (IntSize) -> Unit {
  private val density = context.density

  override fun invoke(size: IntSize) {
    val windowEntity = splitPanelEntity.window()
    // A panel with no window gives a null layout, so the check below is false and nothing is
    // queued.
    val currentLayout = windowEntity?.layout()
    // Only the main panel of a fleet window layout reports its size
    val isMainSplit = (currentLayout as? FleetWindowLayoutEntity)?.mainPanel == splitPanelEntity
    if (isMainSplit) {
      pluginScope.changeAsync(
        SplitPanelViewSplitPanelClosure1x2x2(
          windowEntity,
          density.run { size.width.toDp() },
          density.run { size.height.toDp() },
          splitterWidth,
        )
      )
    }
  }
}
