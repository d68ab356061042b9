/*
 * Registers a viewport-change callback on the culling layout it receives. The callback is built
 * from the notification state and the state that holds whether the top is visible, so the callback
 * can write that state.
 */
package fleet.frontend.ui.notifications

import androidx.compose.runtime.MutableState
import fleet.compose.foundation.culling.layout.CullingLayoutScope
import fleet.frontend.notifications.NotificationState

internal class NotificationWidgetNotificationRenderingWrapperClosure1x1x1x1(private val notificationState: NotificationState, private val isTopVisibleState: MutableState<Boolean>) : (CullingLayoutScope) -> Unit {
    override fun invoke(layout: CullingLayoutScope) {
        layout.onViewportChanged(NotificationWidgetNotificationRenderingWrapperClosure1x1x1x1x1(notificationState, isTopVisibleState))
    }
}
