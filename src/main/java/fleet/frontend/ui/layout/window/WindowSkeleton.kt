/*
 * Renders a placeholder window body and routes window events to handlers. Each event gets its own
 * result holder that starts as Unhandled; the close-request handler runs before the focus-change
 * handler and may overwrite the holder, whose value is then returned. The body is a column with a
 * header-height band, then the remote workspace status panel filling the remaining height.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import fleet.compose.foundation.focusData
import fleet.compose.theme.theme
import fleet.compose.theme.keys.ThemeKeys
import fleet.dock.connectors.Skeleton
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.entity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.ui.workspaces.showRemoteWorkspaceStatusPanel
import java.util.concurrent.atomic.AtomicReference
import noria.NoriaContext
import noria.model.ActionOwnerId
import noria.model.CommonDataKeys
import noria.ui.core.windowHeaderHeight
import noria.ui.events.windowSubscription
import noria.ui.withModifier
import noria.windowManagement.api.EventHandlerResult
import noria.windowManagement.api.letIfIs
import noria.windowManagement.extensions.WindowEvent

/**
 * The closure supplies the default Skeleton used wherever no provider sets this local.
 */
val LocalSkeleton: ProvidableCompositionLocal<Skeleton> = staticCompositionLocalOf(WindowSkeletonLocalSkeletonClosure)

@Composable
fun NoriaContext.skeleton(window: WindowEntity, modifier: Modifier = Modifier) {
  val pluginScope = getCurrent(LocalPluginScope)
  windowSubscription { event ->
    // The close handler may replace this result
    val eventHandlerResult = AtomicReference<EventHandlerResult?>(EventHandlerResult.Unhandled)
    event.letIfIs(WindowEvent.CloseRequested, WindowSkeletonSkeletonClosure1x1(pluginScope, eventHandlerResult, window))
    event.letIfIs(WindowEvent.FocusChanged, WindowSkeletonSkeletonClosure1x2(pluginScope, window))
    // If the close handler stored null, this throws; if neither handler changed it, Unhandled is
    // returned.
    eventHandlerResult.get()!!
  }

  Column(
    modifier = modifier
      .focusData {
        // Actions resolved through this subtree's focus data are owned by this window's entity.
        put(CommonDataKeys.ActionOwner, ActionOwnerId.entity(window))
      }
      .fillMaxSize()
      .background(theme[ThemeKeys.backgroundPrimary]),
    propagateMinConstraints = true,
  ) {
    // An empty band the height of the window header, so the content starts below the title area.
    Box(Modifier.height(windowHeaderHeight).background(theme[ThemeKeys.backgroundPrimary]))

    // Weight 1 gives the status panel all the height left after the header band.
    withModifier(Modifier.weight(1f)) {
      showRemoteWorkspaceStatusPanel()
    }
  }
}
