/*
 * Logs each checkpoint at most once per process, after the first frame that composes it ends.
 */
package fleet.frontend.ui.reporting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.withFrameNanos
import fleet.util.logging.logger

enum class Checkpoint { WINDOW_APPEARED, EDITOR_APPEARED, TIME_TO_EDIT, HIGHLIGHTING_DONE }

private val checkpointLogger = logger("fleet.frontend.checkpoints")
/**
 * Shared by all compositions; adding under its lock means only the first caller for a checkpoint
 * logs it.
 */
private val reached = HashSet<Checkpoint>()

/** Reports [checkpoint] once, when the first frame that shows it is done. */
@Composable
fun LaunchedOnFirstFrameFinished(checkpoint: Checkpoint) {
  LaunchedEffect(checkpoint) {
    // Waits for the next frame to finish before logging.
    withFrameNanos { }
    if (synchronized(reached) { reached.add(checkpoint) }) checkpointLogger.info { "checkpoint $checkpoint" }
  }
}
