/*
 * Runs each intercepted callback with the last rendered DB as the current context, reading the
 * AtomicRef anew on every call.
 */
package fleet.frontend.ui.db

import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.asOf
import fleet.util.AtomicRef
import noria.CallbackInterceptor

class WithKernelWithKernelClosure2x2x1 internal constructor(private val lastRenderedDb: AtomicRef<DB>) : CallbackInterceptor {
  override fun <T> execute(f: () -> T): T =
    lastRenderedDb.get().asOf { f() }
}
