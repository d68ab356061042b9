/*
 * Viewport callback for the bottom edge detector of a notification row; it can only raise the
 * shared bottom flag.
 */
package fleet.frontend.ui.notifications

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import fleet.compose.theme.util.middle
import fleet.frontend.notifications.NotificationState
import noria.NoriaContext

internal class NotificationWidgetNotificationRenderingWrapperClosure1x1x2x1x1(private val notificationState: NotificationState, private val isBottomVisibleState: MutableState<Boolean>) : (NoriaContext, IntRect) -> Unit {
    override fun invoke(context: NoriaContext, viewport: IntRect) {
        // Uses the same three checks as the top detector: not READ, a non-zero viewport, and top
        // less than middle(viewport.bottom); a failed check leaves the flag unchanged rather than
        // resetting it.
        if (notificationState != NotificationState.READ && viewport.size != IntSize.Zero && viewport.top < middle(viewport.bottom)) {
            isBottomVisibleState.value = true
        }
    }
}
