package fleet.frontend.reporting

import fleet.util.logging.logger
import java.lang.management.ManagementFactory

/** Startup performance events, each reported once per run of the program. */
object PerformanceReports {
  /** How the workspace came up: restored by the program on its own or opened by the user. */
  enum class RecoveryType { Automatic, Manual }

  /** Whether the back end had to start, or was running already. */
  enum class StartType { Cold, Warm }

  enum class EventType { FirstEditor, HighlightingArrived }

  private val reportLogger = logger("fleet.frontend.performance")
  /**
   * The JVM start on the nanoTime scale: now minus the uptime turned from ms into ns. An uptime of
   * 2500 ms gives now − 2,500,000,000 ns.
   */
  private val startNanos = System.nanoTime() - ManagementFactory.getRuntimeMXBean().uptime * 1_000_000
  private val reported = HashSet<EventType>()

  /** Reports [eventType] with the time since the program started, unless it was reported already. */
  fun reportOnce(eventType: EventType, startType: StartType, runningShipsCount: Int) {
    // add returns false for an event already in the set, so only the first caller logs it. The
    // lock keeps two threads from both taking it as new.
    if (!synchronized(reported) { reported.add(eventType) }) return
    val millis = (System.nanoTime() - startNanos) / 1_000_000
    reportLogger.info { "$eventType after $millis ms (start: $startType, running ships: $runningShipsCount)" }
  }
}
