/*
 * Sets showNotificationCenter to false on every call; it takes no input and returns nothing.
 */
package fleet.frontend.ui.notifications

import noria.StateCell
import noria.set

internal class NotificationWidgetNotificationWidgetClosure1x1x1x1(private val showNotificationCenter: StateCell<Boolean>) : () -> Unit {
    override fun invoke() {
        showNotificationCenter.set(false)
    }
}
