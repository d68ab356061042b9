/*
 * Guards quitting with a double press: with the safe-quitting setting on, processQuitPressed quits
 * through DockExit only on a second press within a delay, and handle decides whether an
 * application close goes on or is cancelled. The quitting flag and lastQuitPressed are shared by
 * both paths, and waitsForSafeQuit compares lastQuitPressed with the entity's lastHandled.
 */
package fleet.frontend.ui

import fleet.dock.api.DockExit
import fleet.frontend.FleetFrontendSettingsKeys
import fleet.frontend.settings.queryFrontendSettings
import fleet.kernel.plugins.PluginScope
import kotlin.time.Duration
import kotlin.time.Duration.Companion.nanoseconds

class SafeQuitInterceptor(private val pluginScope: PluginScope) : CloseInterceptor {
  private val logger by lazy(SafeQuitInterceptorLoggerClosure2)
  /**
   * Volatile, so a write here is visible to any thread that calls handle or waitsForSafeQuit.
   */
  @Volatile private var quitting: Boolean = false
  /**
   * Clock reading of the last press while safe quitting is on; starts at zero.
   */
  private var lastQuitPressed: Duration = Duration.ZERO

  internal fun processQuitPressed(): Unit {
    if (queryFrontendSettings(FleetFrontendSettingsKeys.safeQuitting)) {
      val now = System.nanoTime().nanoseconds
      val delta = now - lastQuitPressed
      // a second press within the delay quits
      if (delta < SAFE_QUIT_HANDLER_DELAY_MILLIS) {
        // Set before the interceptors are asked, so if this one is among them its handle returns
        // CONTINUE.
        quitting = true
        // The !! throws if the plugin scope's context has no DockExit.
        val dockExit = pluginScope.coroutineContext[DockExit]!!
        // all stops at the first interceptor not returning CONTINUE, so later ones are not asked
        // and no quit happens.
        if (sortedInterceptors(CloseType.APPLICATION).all { it.handle(SafeQuitInterceptorProcessQuitPressedClosure1x1(dockExit)) == CloseInterceptorResult.CONTINUE }) {
          logger.debug { "Quitting (double ⌘Q)..." }
          dockExit.quit(0)
        } else {
          logger.debug { "Quit request ignored because other interceptors block (double ⌘Q)..." }
        }
      } else {
        // A first press, or one after the delay, only starts the timer and clears any earlier
        // schedule.
        quitting = false
      }
      lastQuitPressed = now
    } else {
      // With safe quitting off, a press only marks quitting, so the next handle lets the close
      // through.
      quitting = true
      logger.debug { "Scheduling quit on ⌘Q..." }
    }
  }

  override fun handle(close: () -> Unit): CloseInterceptorResult {
    val stateEntity = SafeQuitInterceptorEntity.single()
    val now: Duration = System.nanoTime().nanoseconds
    pluginScope.changeAsync(SafeQuitInterceptorHandleClosure(stateEntity, now))
    // Measured from a fresh clock read against the last press.
    val delta = System.nanoTime().nanoseconds - lastQuitPressed
    val result = when {
      quitting -> {
        logger.debug { "Perform quit on previous schedule..." }
        CloseInterceptorResult.CONTINUE
      }
      // No quit press within the threshold, so the close is treated as not coming from the
      // shortcut and proceeds.
      delta > NO_SHORTCUT_PRESSED_THRESHOLD_MILLIS -> {
        logger.debug { "Perform quit supposedly non-shortcut quit..." }
        CloseInterceptorResult.CONTINUE
      }
      else -> {
        // A close soon after a single press with nothing scheduled is cancelled until a second
        // press.
        CloseInterceptorResult.CANCEL_CLOSE
      }
    }
    return result
  }

  internal fun waitsForSafeQuit(): Boolean {
    // True only when no quit is scheduled and the entity's lastHandled is later than the last
    // press.
    return !quitting && SafeQuitInterceptorEntity.single().lastHandled > lastQuitPressed
  }
}
