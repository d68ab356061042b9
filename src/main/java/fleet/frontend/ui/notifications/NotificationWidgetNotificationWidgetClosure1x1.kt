/*
 * Builds the notifications button in the main toolbar, followed by the counter. The icon follows
 * the floatingNotificationsMuted cell, and the popup model depends on the toolbar style local: the
 * new style routes to the control center's notifications popup, and any other style uses an
 * in-place popup driven by showNotificationCenter. The popup content composes notificationPopup
 * only while that same cell is true, and its escape handler is built from that cell.
 */
package fleet.frontend.ui.notifications

import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ButtonStyle
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.MainToolbarPopup
import fleet.frontend.ui.layout.window.HeaderPopupButtonModel
import fleet.frontend.ui.layout.window.headerPopupButton
import noria.NoriaBoxScope
import noria.StateCell
import noria.ui.components.IslandsLayoutLocals
import noria.ui.components.MainToolbar
import noria.ui.components.PopupDirection
import noria.ui.components.PopupExclusivityGroupId
import noria.ui.components.PopupPosition

internal class NotificationWidgetNotificationWidgetClosure1x1(private val floatingNotificationsMuted: StateCell<Boolean>, private val showNotificationCenter: StateCell<Boolean>, private val popupExclusivityGroupId: PopupExclusivityGroupId, private val buttonStyle: ButtonStyle) : (NoriaBoxScope) -> Unit {
    override fun invoke(box: NoriaBoxScope) {
        with(box) {
            // read subscribes this scope to the muted cell, so the icon swaps between the mute and
            // the normal notifications icon whenever the cell changes.
            val swatch = if (read(floatingNotificationsMuted)) IconKeys.notificationsMute else IconKeys.notifications
            // Only MainToolbar.New selects the control center popup; every other style falls
            // through to the in-place popup.
            val headerPopupModel = if (getCurrent(IslandsLayoutLocals.LocalMainToolbarStyle) == MainToolbar.New) {
                HeaderPopupButtonModel.ControlCenterPopup(MainToolbarPopup.Notifications)
            }
            else {
                // The in-place popup shares showNotificationCenter with the content lambda below,
                // and it gets the same exclusivity group id that is passed to notificationPopup.
                HeaderPopupButtonModel.InPlacePopup(
                        showPopup = showNotificationCenter,
                        popupPosition = PopupPosition(direction = PopupDirection.RightToLeft, offset = DpOffset(1000.dp, 0.dp)),
                        popupExclusivityGroupId = popupExclusivityGroupId
                )
            }
            headerPopupButton(
                    swatch,
                    {
                        // Nothing is composed while the cell is false; when it is true, snack
                        // notifications are turned off inside the center popup.
                        if (read(showNotificationCenter)) {
                            notificationPopup(showSnackNotifications = false, onEscape = NotificationWidgetNotificationWidgetClosure1x1x1x1(showNotificationCenter), floatingNotificationsMuted = floatingNotificationsMuted, popupExclusivityGroupId = popupExclusivityGroupId)
                        }
                    },
                    "Notifications",
                    buttonStyle,
                    headerPopupModel
            )
            // The counter gets the button style's background color.
            notificationCounter(buttonStyle.colors.background)
        }
    }
}
