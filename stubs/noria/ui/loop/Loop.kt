// Stand-in for noria.ui.loop, the frame loop: here Compose's own; work "after the frame" runs once the
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)
// composition that asked for it is applied.
package noria.ui.loop

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import noria.NoriaContext
import noria.windowManagement.api.WindowManager

/** Runs [f] once the current frame is composed; [f] tells whether it changed anything. */
fun NoriaContext.tryToInvalidateCurrentFrame(f: () -> Boolean) {
  composer.recordSideEffect { f() }
}

fun NoriaContext.onFrameCompletion(f: () -> Unit) {
  composer.recordSideEffect(f)
}

val LocalWindowManager: ProvidableCompositionLocal<WindowManager> =
  staticCompositionLocalOf { error("LocalWindowManager is not provided") }

class RenderPerfMetrics

val localRenderPerfMetrics: ProvidableCompositionLocal<RenderPerfMetrics> = staticCompositionLocalOf { RenderPerfMetrics() }
