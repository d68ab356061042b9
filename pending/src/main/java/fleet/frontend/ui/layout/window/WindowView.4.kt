package fleet.frontend.ui.layout.window

import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.noriaComposed
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.takeIfExists
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.surface
import fleet.compose.theme.theme
import fleet.frontend.IslandsLayoutKey
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.layout
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.remember
import kotlin.math.min

private fun Modifier.dndBorder(
  coordinates: State<LayoutCoordinates?>,
  offsetInWindow: State<Offset>,
): Modifier {
  if (!IslandsLayoutKey.islandsEnabled) {
    return this
  }

  return noriaComposed { noriaContext ->
    with(noriaContext) {
      val size = coordinates.value?.size
      if (size == null) {
        Modifier
      }
      else {
        val radius = remember(size) {
          min(size.width, size.height) * 0.6f
        }
        Modifier.surface(
          elevation = 1.dp * 2,
          color = Brush.radialGradient(
            colors = listOf(theme[ThemeKeys.dragAndDropBorderHighlight], theme[ThemeKeys.dragAndDropBorder]),
            center = offsetInWindow.value,
            radius = radius,
          ),
          shape = getIslandSplitPanelShape(),
          inset = -2.dp * 2,
        )
      }
    }
  }
}

fun PluginScope.closeWindowIfNoTabsLeft(sourceWindow: WindowEntity?, activeWindow: WindowEntity): Boolean {
  return sourceWindow?.takeIfExists()?.takeIf { window ->
    window != activeWindow && !window.hasTabs()
  }?.let { emptyWindow ->
    saga {
      closeWindow(emptyWindow)
    }
    true
  } ?: false
}

// A window has tabs if any of its panels still contains a tab group with tabs.
private fun WindowEntity.hasTabs(): Boolean {
  val layout = layout() as FleetWindowLayoutEntity
  return layout.exists() && (
    layout.mainPanel.findTabGroup { it.tabs.isNotEmpty() } != null ||
    layout.leftPanel.findTabGroup { it.tabs.isNotEmpty() } != null ||
    layout.rightPanel.findTabGroup { it.tabs.isNotEmpty() } != null ||
    layout.bottomPanel.findTabGroup { it.tabs.isNotEmpty() } != null
  )
}
