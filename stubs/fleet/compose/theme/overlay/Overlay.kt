// Stand-in for fleet.compose.theme.overlay: content drawn in an overlay host, over the component that asks for it.
package fleet.compose.theme.overlay

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.round
import noria.NoriaContext

/**
 * The scope of overlay content: a context on the host's composition, laid out in a box over the bounds of the
 * component that shows it. It is no BoxScope, so that contexts stay reachable inside the boxes of its content.
 */
abstract class OverlayScope(composer: Composer) : NoriaContext(composer) {
  /** Sizes the element to the overlay box, the bounds of the component that shows it. */
  abstract fun Modifier.matchParentSize(): Modifier
}

private class OverlayScopeImpl(composer: Composer, private val box: BoxScope) : OverlayScope(composer) {
  override fun Modifier.matchParentSize(): Modifier = with(box) { this@matchParentSize.matchParentSize() }
}

private class OverlayEntry(content: @Composable OverlayScope.() -> Unit) {
  var content by mutableStateOf(content)
  var coordinates by mutableStateOf<LayoutCoordinates?>(null, neverEqualPolicy())
}

private class OverlayHostState {
  val entries = mutableStateListOf<OverlayEntry>()
}

private val LocalOverlayHosts = compositionLocalOf<Map<Any, OverlayHostState>> { emptyMap() }

/** Lays out [content] and, over it, the overlays that components under it show in the host [key]. */
@Composable
fun OverlayHost(key: Any, modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
  val state = remember { OverlayHostState() }
  val hosts = LocalOverlayHosts.current
  Box(modifier, propagateMinConstraints = true) {
    CompositionLocalProvider(LocalOverlayHosts provides hosts + (key to state)) {
      content()
    }
    Box {
      for (entry in state.entries) {
        key(entry) {
          Box(Modifier.overlayBounds(entry), propagateMinConstraints = true) {
            entry.content(OverlayScopeImpl(currentComposer, this))
          }
        }
      }
    }
  }
}

private fun Modifier.overlayBounds(entry: OverlayEntry): Modifier = layout { measurable, _ ->
  val target = entry.coordinates?.takeIf { it.isAttached }
  if (target == null) {
    layout(0, 0) {}
  }
  else {
    val placeable = measurable.measure(Constraints.fixed(target.size.width, target.size.height))
    layout(0, 0) {
      val layer = coordinates
      if (layer != null && target.isAttached) placeable.place(layer.localPositionOf(target, Offset.Zero).round())
    }
  }
}

/** Shows [content] in the overlay host [host] over this component's bounds, for as long as the component is there. */
fun Modifier.overlay(host: Any, content: @Composable OverlayScope.() -> Unit): Modifier = composed {
  val hostState = LocalOverlayHosts.current[host]
  if (hostState == null) {
    Modifier
  }
  else {
    val entry = remember(hostState) { OverlayEntry(content) }
    SideEffect { entry.content = content }
    DisposableEffect(hostState, entry) {
      hostState.entries.add(entry)
      onDispose { hostState.entries.remove(entry) }
    }
    Modifier.onGloballyPositioned { entry.coordinates = it }
  }
}
