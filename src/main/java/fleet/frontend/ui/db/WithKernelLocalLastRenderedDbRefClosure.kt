/*
 * Default for a composition local: reading it without a provider throws IllegalStateException.
 */
package fleet.frontend.ui.db

import com.jetbrains.rhizomedb.DB
import fleet.util.AtomicRef

internal object WithKernelLocalLastRenderedDbRefClosure : () -> AtomicRef<DB> {
  override fun invoke(): AtomicRef<DB> = error("LocalLastRenderedDbRef is not provided")
}
