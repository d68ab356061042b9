// Stand-in for the runtime logger of the product's fork of Compose runtime: where lowered remember calls report
// errors of RememberObserver callbacks.
package androidx.compose.runtime

import fleet.util.logging.KLogger

val runtimeLogger: KLogger = KLogger("androidx.compose.runtime")
