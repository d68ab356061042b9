// Stand-in for fleet.reporting's tracing configuration: the performance-test mode is on when the JVM is started with it.
package fleet.reporting.shared.config

object TracingConfigProperties {
  /** The front end runs a performance test (types a marker, reports checkpoints and quits). */
  val performanceTestMode: Boolean = System.getProperty("fleet.performanceTestMode").toBoolean()
}
