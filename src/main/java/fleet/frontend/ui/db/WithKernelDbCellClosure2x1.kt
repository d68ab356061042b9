/*
 * Updates a value inside a change: it reads the value, applies f to it and writes the result back.
 */
package fleet.frontend.ui.db

import com.jetbrains.rhizomedb.ChangeScope
import noria.NonReactiveReadScope
import noria.ReadScope

internal class WithKernelDbCellClosure2x1<T>(
  private val write: ChangeScope.(T) -> Unit,
  private val f: (T) -> T,
  private val read: ReadScope.() -> T,
) : (ChangeScope) -> Unit {
  /**
   * The read goes through NonReactiveReadScope, so it is not tracked.
   */
  override fun invoke(scope: ChangeScope) = scope.write(f(NonReactiveReadScope.read()))
}
