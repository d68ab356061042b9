/*
 * On invocation, quits the program through the dock with exit status 0.
 */
package fleet.frontend.ui

import fleet.dock.api.DockExit

internal class SafeQuitInterceptorProcessQuitPressedClosure1x1(private val dockExit: DockExit) : () -> Unit {
  override fun invoke() = dockExit.quit(0)
}
