/*
 * Supplies the SafeQuitInterceptor logger only when the closure is invoked.
 */
package fleet.frontend.ui

import fleet.util.logging.KLogger
import fleet.util.logging.logger

internal object SafeQuitInterceptorLoggerClosure2 : () -> KLogger {
  override fun invoke(): KLogger = logger<SafeQuitInterceptor>()
}
