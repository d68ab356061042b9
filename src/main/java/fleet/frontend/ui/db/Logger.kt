/*
 * Holds one logger, named after this object, for this package.
 */
package fleet.frontend.ui.db

import fleet.util.logging.KLogger
import fleet.util.logging.logger

internal object Logger {
  val logger: KLogger = logger<Logger>()
}
