/*
 * Closes the captured window entity with interceptor checks enabled when run in a coroutine; the
 * scope argument is not used.
 */
package fleet.frontend.ui.layout.window

import fleet.frontend.layout.WindowEntity

import kotlinx.coroutines.CoroutineScope

internal class WindowViewHandleWindowEventClosure1x1(
  private val windowEntity: WindowEntity,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    closeWindow(windowEntity, checkInterceptors = true)
  }
}
