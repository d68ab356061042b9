/*
 * Turns every window event into a signal on the activity flow. tryEmit never suspends, and a
 * signal that finds no room is dropped.
 */
package fleet.frontend.ui.root

import kotlinx.coroutines.flow.MutableSharedFlow
import noria.windowManagement.api.Event
import noria.windowManagement.extensions.WindowEvent

internal class UserActivityReporterUserActivityReporterClosure1x1(
  private val userActivityFlow: MutableSharedFlow<Unit>,
) : (Event<WindowEvent>) -> Unit {
  override fun invoke(event: Event<WindowEvent>) {
    userActivityFlow.tryEmit(Unit)
  }
}
