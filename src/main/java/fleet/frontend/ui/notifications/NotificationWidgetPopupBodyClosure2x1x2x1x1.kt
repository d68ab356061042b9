/*
 * Database change that deletes one notification entity.
 */
package fleet.frontend.ui.notifications

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.frontend.notifications.NotificationEntity

internal class NotificationWidgetPopupBodyClosure2x1x2x1x1(private val notification: NotificationEntity) : (ChangeScope) -> Unit {
    override fun invoke(scope: ChangeScope) {
        // The exists() check turns the change into a no-op when the entity is already gone, for
        // example after an earlier run of the same change.
        if (notification.exists()) {
            scope.delete(notification)
        }
    }
}
