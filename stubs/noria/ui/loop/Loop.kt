// Stand-in for noria.ui.loop, the frame loop: here Compose's own; work "after the frame" runs once the
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)
// composition that asked for it is applied.
package noria.ui.loop

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import noria.NoriaContext
import noria.windowManagement.api.WindowManager

/** Runs [f] now, from an effect of the frame being applied: what it changes shows in the next frame. */
@Suppress("UnusedReceiverParameter")
fun NoriaContext.tryToInvalidateCurrentFrame(f: () -> Boolean) {
  f()
}

fun NoriaContext.onFrameCompletion(f: () -> Unit) {
  composer.recordSideEffect(f)
}

val LocalWindowManager: ProvidableCompositionLocal<WindowManager> =
  staticCompositionLocalOf { error("LocalWindowManager is not provided") }

class RenderPerfMetrics

val localRenderPerfMetrics: ProvidableCompositionLocal<RenderPerfMetrics> = staticCompositionLocalOf { RenderPerfMetrics() }
