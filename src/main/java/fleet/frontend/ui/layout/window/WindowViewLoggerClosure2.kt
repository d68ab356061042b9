/*
 * Creates the logger named after WindowView's full class path.
 */
package fleet.frontend.ui.layout.window

import fleet.util.logging.KLogger
import fleet.util.logging.logger

internal object WindowViewLoggerClosure2 : () -> KLogger {
  override fun invoke(): KLogger = logger("fleet.frontend.ui.layout.window.WindowView")
}
