// Stand-in for the in-house fleet.util.logging: a small logger over java.util.logging.
package fleet.util.logging

import java.util.logging.Level
import java.util.logging.Logger

class KLogger(name: String) {
  private val logger = Logger.getLogger(name)
  fun info(message: () -> Any?) { if (logger.isLoggable(Level.INFO)) logger.info(message().toString()) }
  fun debug(message: () -> Any?) { if (logger.isLoggable(Level.FINE)) logger.fine(message().toString()) }
  fun trace(message: () -> Any?) { if (logger.isLoggable(Level.FINEST)) logger.finest(message().toString()) }
  fun trace(message: String) = logger.finest(message)
  fun warn(message: () -> Any?) = logger.warning(message().toString())
  fun warn(t: Throwable, message: () -> Any?) = logger.log(Level.WARNING, message().toString(), t)
  fun error(message: () -> Any?) = logger.severe(message().toString())
  fun error(t: Throwable, message: () -> Any?) = logger.log(Level.SEVERE, message().toString(), t)
  fun error(t: Throwable, message: String) = logger.log(Level.SEVERE, message, t)
  fun error(t: Throwable) = logger.log(Level.SEVERE, t.message, t)
}

inline fun <reified T> logger(): KLogger = KLogger(T::class.java.name)
fun logger(name: String): KLogger = KLogger(name)
fun Any.getLogger(): KLogger = KLogger(javaClass.name)
