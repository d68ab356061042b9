package fleet.frontend.ui.layout.window

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.exists
import fleet.compose.theme.LocalContrast
import fleet.compose.theme.LocalTheme
import fleet.frontend.LocalPluginScope
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.layout
import fleet.frontend.layout.updateLayoutFocusCounter
import fleet.frontend.layout.updateLayoutShowCounter
import fleet.frontend.ui.reporting.Checkpoint
import fleet.frontend.ui.reporting.LaunchedOnFirstFrameFinished
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.memo
import noria.sideEffect
import noria.state
import noria.ui.core.LocalWindow
import noria.windowManagement.api.Event
import noria.windowManagement.api.Size
import noria.windowManagement.extensions.WindowEvent
import noria.windowManagement.extensions.setMinimumSize

fun setWindowFocused(
    pluginScope: PluginScope,
    windowEntity: WindowEntity,
    isFocused: Boolean
) {
    pluginScope.changeAsync {
        if (!windowEntity.exists()) return@changeAsync
        windowEntity[WindowEntity.FocusedAttr] = isFocused

        if (isFocused) {
            updateLayoutFocusCounter(windowEntity.layout())
            updateLayoutShowCounter(windowEntity.layout())
        }
    }
}

@Composable
private fun NoriaContext.realWindow(
    windowEntity: WindowEntity,
    skeletonEvents: List<Event<out WindowEvent>>, modifier: Modifier = Modifier
) {
    val pluginScope = LocalPluginScope.current
    val window = LocalWindow.current
    LaunchedOnFirstFrameFinished(Checkpoint.WINDOW_APPEARED)

    sideEffect { window.setMinimumSize(Size(702f, 438f)) }

    val patchedTheme = memo(WindowViewRealWindowPatchedThemeClosure)
    CompositionLocalProvider(
        LocalTheme provides patchedTheme,
        LocalContrast provides LocalContrast.current
    ) {
        dndWindow(windowEntity, WindowViewRealWindowClosure2x1(skeletonEvents, windowEntity, modifier, pluginScope, window))
    }
}

@Composable
fun NoriaContext.splitStateCell(
    windowEntity: WindowEntity,
    splitPanelEntity: SplitPanelEntity
): StateCell<Dp?> {
    val pluginScope = LocalPluginScope.current
    val localState = state { splitPanelEntity.length?.dp }
    // Local updates are applied immediately and also handed to the entity asynchronously
    return remember {
        object : StateCell<Dp?> {
            override fun ReadScope.read(): Dp? = read(localState)

            override fun update(f: (Dp?) -> Dp?) {
                localState.update(f)
                pluginScope.changeAsync(WindowViewSplitStateCellUpdateClosure1x1x1(windowEntity, splitPanelEntity, localState))
            }
        }
    }
}
