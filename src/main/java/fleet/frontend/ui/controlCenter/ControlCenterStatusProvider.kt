package fleet.frontend.ui.controlCenter

import androidx.compose.runtime.Composable
import fleet.kernel.plugins.ContributionScope
import noria.NoriaContext

enum class ControlCenterProgress { Off }

/** A status that the control center shows while [isShown]: a note, a problem or a task in progress. */
interface ControlCenterStatusProvider {
  val hasProblems: Boolean
  val progress: ControlCenterProgress
  val isShown: Boolean

  @Composable
  fun NoriaContext.render()
}

/**
 * Private key of the contribution list: providers can be added and read only through the two
 * functions below.
 */
private object StatusProviders

fun ContributionScope.controlCenterStatusProvider(provider: ControlCenterStatusProvider) = contribute(StatusProviders, provider)

/** The statuses the control center shows now, in the order they were registered. */
fun ContributionScope.shownControlCenterStatusProviders(): List<ControlCenterStatusProvider> =
  get<ControlCenterStatusProvider>(StatusProviders).filter { it.isShown }
