package fleet.frontend.ui

import fleet.frontend.FleetFrontendSettingsKeys
import fleet.frontend.settings.queryFrontendSettings
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.read
import noria.model.PerformScope
import noria.model.Requirement
import noria.windowManagement.api.WindowManager

/**
 * Exit: the safe quit interceptor sees the key stroke first. With safe quitting on, the key strokes themselves quit
 * (the second within the delay); else the application quits unless a close interceptor cancels it.
 */
internal class UiActionsMiscActionsClosure3x1(
  private val windowManager: Requirement<WindowManager>,
  private val contributionScope: ContributionScope,
) : (PerformScope) -> Unit {
  override fun invoke(performScope: PerformScope) {
    val windowManager = with(performScope) { windowManager.value }
    contributionScope.contributorScope.read {
      val safeQuitInterceptor = SafeQuitInterceptorEntity.singleOrNull()?.interceptor
      // Runs on every press, so the interceptor sees the stroke whether safe quitting is on or
      // off.
      safeQuitInterceptor?.processQuitPressed()
      // Without a safe quit interceptor the setting is not read, and the quit goes through the
      // close interceptors.
      if (safeQuitInterceptor == null || !queryFrontendSettings(FleetFrontendSettingsKeys.safeQuitting)) {
        val quit = windowManager::quit
        // all stops at the first CANCEL_CLOSE, so later interceptors are not asked. Each one gets
        // quit to finish the close itself.
        if (sortedInterceptors(CloseType.APPLICATION).all { it.handle(quit) == CloseInterceptorResult.CONTINUE }) quit()
      }
    }
  }
}
