/*
 * Writes each received (id, reuse flag) pair into the expectedToBeReused state cell, ignoring the
 * coroutine scope.
 */
package fleet.frontend.ui.root

import kotlinx.coroutines.CoroutineScope
import noria.StateCell
import noria.set

internal class RootWithWindowClosure2x2(
    private val expectedToBeReused: StateCell<Pair<Long, Boolean>>
) : suspend (CoroutineScope, Pair<Long, Boolean>) -> Unit {
  override suspend fun invoke(scope: CoroutineScope, pair: Pair<Long, Boolean>) {
    expectedToBeReused.set(pair)
  }
}
