/*
 * Renders the window layout as a horizontal split with padding on top, end and bottom, and draws a
 * full-size overlay box over it. A focus binding is built once, from closures over the layout
 * entity, the plugin scope and the window entity, and is attached to the split's modifier. The
 * layout entity's context panel visibility decides whether the second part is shown. Split state
 * lives in a state cell, and the part content comes from a closure over the layout entity.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.foundation.FocusBinding
import fleet.compose.foundation.focusBinding
import fleet.compose.theme.overlay.overlay
import fleet.frontend.LocalPluginScope
import fleet.frontend.layout.AirWindowLayoutEntity
import fleet.frontend.layout.WindowEntity

import noria.NoriaBoxScope
import noria.impl.Runtime
import noria.state
import noria.ui.components.split.SplitAnimation
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.SplitPart
import noria.ui.components.split.StretchPolicy
import noria.ui.components.split.partPreserveSplitView
import noria.ui.core.MainOverlayHost

internal class AirWindowViewRenderAirWindowLayoutClosure(
  private val windowLayoutEntity: AirWindowLayoutEntity,
  private val windowEntity: WindowEntity,
) {
  @Composable
  operator fun invoke(boxScope: NoriaBoxScope) {
    with(boxScope) {
      val pluginScope = getCurrent(LocalPluginScope)
      // closures are keyed by their captured values so the binding stays stable between passes
      val focusBinding = remember {
        FocusBinding(
          Runtime.closure(arrayOf<Any?>(windowLayoutEntity), AirWindowViewRenderAirWindowLayoutFocusBindingClosure1x1x1(windowLayoutEntity)),
          Runtime.closure(arrayOf<Any?>(pluginScope, windowEntity),
                          AirWindowViewRenderAirWindowLayoutFocusBindingClosure1x1x2(pluginScope, windowEntity)),
        )
      }
      // The first part is the preserved one, sized with 360.dp and 200.dp, and size changes are
      // animated.
      val preserve = StretchPolicy.PartPreserve(SplitPart.FIRST, 360.dp, 200.dp, animation = SplitAnimation())
      val modifier = Modifier.padding(top = 8.dp, end = 8.dp, bottom = 8.dp).focusBinding(focusBinding)
      // Only SECOND is ever hidden, and only while the context panel is not visible; otherwise the
      // set is empty and both parts show.
      val hiddenParts = if (windowLayoutEntity.contextPanel.visible) emptySet() else setOf(SplitPart.SECOND)
      // copy keeps every other island option and overrides only hiddenParts.
      val options = islandSplitViewOptions().copy(hiddenParts = hiddenParts)
      val cell = state(AirWindowViewRenderAirWindowLayoutClosure1x1)
      val content = Runtime.closure(arrayOf<Any?>(windowLayoutEntity), AirWindowViewRenderAirWindowLayoutClosure1x2(windowLayoutEntity))
      partPreserveSplitView(SplitDirection.HORIZONTAL, preserve, options, cell, modifier) { content(this, it) }
      // matchParentSize makes the overlay box take the parent's size without changing how the
      // parent is measured.
      Box(Modifier.overlay(MainOverlayHost,
                           content = { Runtime.closure(arrayOf<Any?>(windowLayoutEntity),
                                                       AirWindowViewRenderAirWindowLayoutClosure1x3(windowLayoutEntity))(this) })
            .matchParentSize())
    }
  }
}
