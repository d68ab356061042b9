/*
 * Supplies the logger named for tab drag and drop.
 */
package fleet.frontend.ui.tabs

import fleet.util.logging.KLogger
import fleet.util.logging.logger

internal object TabsDndLoggerClosure2 : () -> KLogger {
  override fun invoke(): KLogger = logger("fleet.frontend.ui.tabs.TabsDnd")
}
