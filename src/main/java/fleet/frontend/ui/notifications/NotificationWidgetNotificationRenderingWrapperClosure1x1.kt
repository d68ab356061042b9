/*
 * Composes one notification row in a list: a 1dp top detector box, the notification view, then a
 * 1dp bottom box that also serves as the separator. Each detector box gives CullingLayout a
 * closure built from the notification state and one of two caller-supplied MutableState<Boolean>
 * flags. Once both flags read true during composition, the row calls ExpireNotification with READ
 * and NOTIFICATION_VIEW_DELAY.
 */
package fleet.frontend.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import fleet.compose.foundation.culling.layout.CullingLayout
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.notifications.NotificationState
import noria.ui.components.PopupExclusivityGroupId

/**
 * The two visibility flags come from the caller, so their values outlive a single composition of
 * this row; separatorAlphaState is only read here.
 */
internal class NotificationWidgetNotificationRenderingWrapperClosure1x1(private val notificationState: NotificationState, private val notification: NotificationEntity, private val popupExclusivityGroupId: PopupExclusivityGroupId,
                                                 private val expansion: NotificationExpansionViewModel, private val isLastInList: Boolean, private val maxSeparatorAlpha: Float, private val isTopVisibleState: MutableState<Boolean>,
                                                 private val separatorAlphaState: State<Float>, private val isBottomVisibleState: MutableState<Boolean>) {
    @Composable
    operator fun invoke(column: ColumnScope) {
        with(column) {
            // This box is the "top" culling layout detector.
            // minimum 1Dp height box is also needed so that we do not lose this check if the content itself goes away.
            Box(modifier = Modifier.height(1.dp), content = { CullingLayout(content = NotificationWidgetNotificationRenderingWrapperClosure1x1x1x1(notificationState, isTopVisibleState)) })
            // The 12dp bottom padding, against 6dp on the other sides, leaves room above the
            // separator box. That box is transparent for the last row; otherwise it uses the theme
            // separator color with alpha maxSeparatorAlpha minus separatorAlphaState, e.g. 1.0 -
            // 0.25 gives 0.75, so a larger state value fades the line out.
            NotificationView(notification, NotificationRenderMode.LIST, popupExclusivityGroupId, expansion, Modifier.padding(start = 6.dp, top = 6.dp, end = 6.dp, bottom = 12.dp))
            // This box is the "bottom" culling layout detector and it sits below everything else.
            Box(modifier = Modifier.background(if (isLastInList) Color.Transparent else theme[ThemeKeys.notificationSeparator].copy(alpha = maxSeparatorAlpha - separatorAlphaState.value)).fillMaxWidth().height(1.dp),
                content = { CullingLayout(content = NotificationWidgetNotificationRenderingWrapperClosure1x1x2x1(notificationState, isBottomVisibleState)) })
            // Reading both .value fields subscribes this composable to them, so it recomposes when
            // a detector sets a flag; expiry needs the top and the bottom edge each to have been
            // seen.
            if (isTopVisibleState.value && isBottomVisibleState.value) {
                // ExpireNotification is not called at all while either flag is still false.
                ExpireNotification(notification, NotificationState.READ, NOTIFICATION_VIEW_DELAY)
            }
        }
    }
}
