/*
 * Draws the header's notification UI: a button with an unread badge, a center popup that lists
 * every notification, and short-lived popups for new unread ones. notificationWidget owns two
 * state cells, muted and center open, which decide whether the floating popup appears. snackClock
 * recomposes when a notification gets older than SNACK_DURATION, so floating items leave on time.
 * popupBody lays out items for either mode, each with a dismiss button. NotificationView draws one
 * item, cutting long text to three lines, and ExpireNotification changes a notification's state
 * after a delay.
 */
package fleet.frontend.ui.notifications

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.jetbrains.rhizomedb.exists
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.TextSpec
import fleet.compose.theme.theme
import fleet.frontend.LocalPluginScope
import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.notifications.NotificationState
import fleet.frontend.notifications.NotificationType
import fleet.frontend.ui.layout.window.headerButtonStyle
import kotlinx.coroutines.delay
import noria.NoriaBoxScope
import noria.NoriaContext
import noria.StateCell
import noria.composable
import noria.lambda
import noria.noriaContext
import noria.set
import noria.state
import noria.ui.components.PopupDirection
import noria.ui.components.PopupExclusivityGroupId
import noria.ui.components.PopupPosition
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** How long a notification must stay in view to count as read. */
val NOTIFICATION_VIEW_DELAY: Duration = 1.5.seconds

/** How long a new notification floats under the header when floating notifications are not muted. */
private val SNACK_DURATION: Duration = 8.seconds

/**
 * popupBody uses this to choose between plain list items and bordered cards, and between the
 * viewing wrapper and a bare NotificationView.
 */
enum class NotificationRenderMode { LIST, SNACK }

/** Whether a notification shows its whole text or its first lines. */
class NotificationExpansionViewModel {
  /**
   * Snapshot state, so flipping it recomposes the text with another line limit; callers remember
   * one per notification.
   */
  var expanded: Boolean by mutableStateOf(false)
}

/**
 * The notifications button of the window header: a bell (crossed out when floating notifications are muted) with the
 * number of unread notifications, that opens the notification center. New notifications float under it unless muted.
 */
fun NoriaContext.notificationWidget(popupExclusivityGroupId: PopupExclusivityGroupId) = composable {
  val context = noriaContext()
  // Both cells start false: floating notifications are shown and the center is closed.
  val floatingNotificationsMuted = context.state { false }
  val showNotificationCenter = context.state { false }
  val buttonStyle = headerButtonStyle()
  Box {
    // The button closure receives both cells, so what it does to them decides whether the floating
    // popup below appears.
    NotificationWidgetNotificationWidgetClosure1x1(floatingNotificationsMuted, showNotificationCenter, popupExclusivityGroupId, buttonStyle)(
      NoriaBoxScope(currentComposer, this))
    context.lambda {
      // newest is null when floating notifications are muted, when the center is open, or when
      // nothing is unread (maxOfOrNull of an empty list).
      val newest = if (read(floatingNotificationsMuted) || read(showNotificationCenter)) null
                   else NotificationEntity.all().filter { it.state == NotificationState.UNREAD }.maxOfOrNull { it.timestamp }
      composable {
        // The clock gets only the newest timestamp: with newest at t, the clock moves at t + 8000
        // ms, isYoung is then false, and the popup goes.
        if (newest != null && isYoung(newest, snackClock(listOf(newest)))) {
          val density = LocalDensity.current
          val position = PopupPosition(PopupDirection.RightToLeft, DpOffset(1000.dp, 4.dp))
          // The position provider is remembered per density, since positionProvider is built from
          // it; focusable = false leaves keyboard focus where it was.
          Popup(popupPositionProvider = remember(density) { position.positionProvider(density) },
                properties = PopupProperties(focusable = false)) {
            // onEscape is used only by the center branch, so an empty one is enough here.
            noriaContext().notificationPopup(showSnackNotifications = true, onEscape = {}, floatingNotificationsMuted, popupExclusivityGroupId)
          }
        }
      }
    }
  }
}

/** The time now, moved on each time one of [timestamps] gets older than [SNACK_DURATION]. */
@Composable
private fun snackClock(timestamps: List<Long>): Long {
  // now changes only in the effect below, not on every recomposition, and assigning it recomposes
  // the caller.
  var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
  // The earliest end still ahead: timestamps t and t+3000 with now at t+1000 give ends t+8000 and
  // t+11000, so nextEnd is t+8000; when every end has passed it is null and no timer runs.
  val nextEnd = timestamps.map { it + SNACK_DURATION.inWholeMilliseconds }.filter { it > now }.minOrNull()
  // Keyed by nextEnd, so a new timer replaces the old one whenever the next end changes.
  LaunchedEffect(nextEnd) {
    if (nextEnd != null) {
      // Waits from the real current time, since now may be stale; an end already passed means no
      // wait.
      delay((nextEnd - System.currentTimeMillis()).coerceAtLeast(0))
      // Recomposes, which works out the next nextEnd and restarts the effect.
      now = System.currentTimeMillis()
    }
  }
  return now
}

/**
 * Equal timestamps fall back to the larger eid first, so the order is stable.
 */
private val newestFirst: Comparator<NotificationEntity> = compareByDescending<NotificationEntity> { it.timestamp }.thenByDescending { it.eid }

/**
 * Strict: a notification exactly SNACK_DURATION old is no longer young.
 */
private fun isYoung(timestamp: Long, now: Long): Boolean = now - timestamp < SNACK_DURATION.inWholeMilliseconds

/** The number of unread notifications, as a badge at the top end of the box it is in; nothing when all are read. */
fun NoriaBoxScope.notificationCounter(background: Color) {
  // Kept so Modifier.align of the outer box can be reached from inside the badge's own Box.
  val box: BoxScope = this
  lambda {
    val unread = NotificationEntity.all().count { it.state == NotificationState.UNREAD }
    composable {
      if (unread > 0) {
        // 7 unread shows 7, and 100 or more shows 99+.
        val text = if (unread > 99) "99+" else unread.toString()
        // 9 sp, weight 600, line height 1f, so the text fits inside the 14 dp badge.
        val userTextSpec = theme[TextStyleKeys.default].let { it.copy(fontSpec = it.fontSpec.copy(size = 9.sp, weight = 600), lineHeight = 1f) }
        // The ring takes the given background, or the primary background when the given one is
        // fully transparent.
        val outline = if (background.alpha == 0f) theme[ThemeKeys.backgroundPrimary] else background
        // A minimum of 14 dp each way with 7 dp corners makes a circle for one digit and a pill
        // for wider text; moved 3 dp right and 1 dp up from the top end corner.
        Box(with(box) { Modifier.align(Alignment.TopEnd) }.offset(x = 3.dp, y = (-1).dp)
              .heightIn(min = 14.dp).widthIn(min = 14.dp)
              .border(1.5.dp, outline, CircleShape)
              .background(theme[ThemeKeys.iconBackgroundRed], RoundedCornerShape(7.dp))
              .padding(horizontal = 3.dp),
            contentAlignment = Alignment.Center) {
          NotificationWidgetNotificationCounterClosure1x2(text, userTextSpec)(NoriaBoxScope(currentComposer, this))
        }
      }
    }
  }
}

/**
 * The notification center ([showSnackNotifications] false): every notification, newest first, each marked read once it
 * has been in view for [NOTIFICATION_VIEW_DELAY], and the switch that mutes floating notifications. With
 * [showSnackNotifications], the unread notifications that float under the header.
 */
fun NoriaContext.notificationPopup(
  showSnackNotifications: Boolean,
  onEscape: () -> Unit,
  floatingNotificationsMuted: StateCell<Boolean>,
  popupExclusivityGroupId: PopupExclusivityGroupId,
) = composable {
  val context = noriaContext()
  if (showSnackNotifications) {
    // Sorted newest first before the age filter, so the cards keep that order.
    val unread = NotificationEntity.all().filter { it.state == NotificationState.UNREAD }.sortedWith(newestFirst)
    // The clock watches every unread timestamp, so each card leaves at its own end.
    val now = snackClock(unread.map { it.timestamp })
    Column(Modifier.width(360.dp)) {
      // Only cards younger than SNACK_DURATION show; older ones are left out although they stay
      // unread.
      context.popupBody(unread.filter { isYoung(it.timestamp, now) }, NotificationRenderMode.SNACK, popupExclusivityGroupId)
    }
  }
  else {
    // The center lists notifications in every state.
    val notifications = NotificationEntity.all().sortedWith(newestFirst)
    // Escape is reported as handled and calls onEscape; any other key goes on unhandled.
    Column(Modifier.width(360.dp).onKeyEvent { event ->
      (event.key == Key.Escape).also { if (it) onEscape() }
    }) {
      Row(Modifier.fillMaxWidth().padding(start = 12.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
          verticalAlignment = Alignment.CenterVertically) {
        UiText("Notifications", spec = theme[TextStyleKeys.default].let { it.copy(fontSpec = it.fontSpec.copy(weight = 600)) },
               modifier = Modifier.weight(1f))
        // Read here so the label follows the cell; the click stores the opposite of the value
        // read.
        val muted = context.read(floatingNotificationsMuted)
        Box(Modifier.clickable { floatingNotificationsMuted.set(!muted) }.padding(horizontal = 6.dp, vertical = 2.dp)) {
          UiText(if (muted) "Unmute floating notifications" else "Mute floating notifications", theme[ThemeKeys.textSecondary])
        }
      }
      Box(Modifier.fillMaxWidth().height(1.dp).background(theme[ThemeKeys.notificationSeparator]))
      if (notifications.isEmpty()) {
        UiText("No notifications", theme[ThemeKeys.textTertiary], Modifier.padding(12.dp))
      }
      else {
        // Grows up to 480 dp, then the list scrolls.
        Column(Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState())) {
          context.popupBody(notifications, NotificationRenderMode.LIST, popupExclusivityGroupId)
        }
      }
    }
  }
}

/** [notifications] one under the other, each with its button that dismisses it. */
private fun NoriaContext.popupBody(
  notifications: List<NotificationEntity>,
  mode: NotificationRenderMode,
  popupExclusivityGroupId: PopupExclusivityGroupId,
) = composable {
  // Captured for the dismiss clicks, which run as async changes in this scope.
  val pluginScope = LocalPluginScope.current
  for ((index, notification) in notifications.withIndex()) {
    // Keyed by eid, so remembered state such as expansion stays with its notification when the
    // list reorders or an item is dismissed.
    key(notification.eid) {
      // Cards get a 6 dp gap under each, a popup background and a border; list items get no
      // styling.
      val itemModifier = if (mode == NotificationRenderMode.SNACK) {
        Modifier.padding(bottom = 6.dp).background(theme[ThemeKeys.popupBackground], RoundedCornerShape(8.dp))
          .border(1.dp, theme[ThemeKeys.border], RoundedCornerShape(8.dp))
      }
      else Modifier
      Box(itemModifier.fillMaxWidth()) {
        if (mode == NotificationRenderMode.LIST) {
          // True only for the final item, where index equals lastIndex.
          notificationRenderingWrapper(notification, popupExclusivityGroupId, index == notifications.lastIndex)
        }
        else {
          // Cards keep their own expansion, reset when the notification changes.
          val expansion = remember(notification) { NotificationExpansionViewModel() }
          NotificationView(notification, mode, popupExclusivityGroupId, expansion, Modifier.padding(12.dp))
        }
        // Composed after the content, so it draws above it at the top end corner; a click queues a
        // change built from this notification.
        Box(Modifier.align(Alignment.TopEnd).padding(4.dp).size(20.dp)
              .clickable { pluginScope.changeAsync(NotificationWidgetPopupBodyClosure2x1x2x1x1(notification)) },
            contentAlignment = Alignment.Center) {
          BasicText("✕", style = TextStyle(color = theme[ThemeKeys.textTertiary], fontSize = 11.sp))
        }
      }
    }
  }
}

/** One notification of the center's list; it marks itself read once both its top and its bottom have been in view. */
@Composable
private fun notificationRenderingWrapper(
  notification: NotificationEntity,
  popupExclusivityGroupId: PopupExclusivityGroupId,
  isLastInList: Boolean,
) {
  val expansion = remember(notification) { NotificationExpansionViewModel() }
  // Both flags reset when the notification changes and go, with the animated alpha, to the content
  // closure.
  val isTopVisibleState = remember(notification) { mutableStateOf(false) }
  val isBottomVisibleState = remember(notification) { mutableStateOf(false) }
  val interactions = remember { MutableInteractionSource() }
  val hovered by interactions.collectIsHoveredAsState()
  // The upper bound of the separator animation, passed along with the animated state.
  val maxSeparatorAlpha = 1f
  // the separator under a hovered notification fades out
  val separatorAlphaState = animateFloatAsState(if (hovered) maxSeparatorAlpha else 0f, label = "separator")
  Column(Modifier.fillMaxWidth().hoverable(interactions)) {
    // The notification's state is read here and passed in with everything else.
    NotificationWidgetNotificationRenderingWrapperClosure1x1(notification.state, notification, popupExclusivityGroupId, expansion,
                                                             isLastInList, maxSeparatorAlpha, isTopVisibleState,
                                                             separatorAlphaState, isBottomVisibleState)(this)
  }
}

/** [notification]: its kind, title, text (its first lines until expanded) and when it came. */
@Composable
fun NotificationView(
  notification: NotificationEntity,
  mode: NotificationRenderMode,
  popupExclusivityGroupId: PopupExclusivityGroupId,
  expansion: NotificationExpansionViewModel,
  modifier: Modifier = Modifier,
) {
  // Draws nothing once the entity is deleted, since a removed notification can still be in a list
  // being composed.
  if (!notification.exists()) return
  val unread = notification.state == NotificationState.UNREAD
  // There is no else branch, so a new notification type will not compile until it has a color
  // here.
  val kindColor = when (notification.type) {
    NotificationType.ERROR -> theme[ThemeKeys.iconBackgroundRed]
    NotificationType.WARNING -> Color(0xFFF2C55C)
    NotificationType.INFO -> theme[ThemeKeys.progressSpinnerAccented]
  }
  Row(modifier.padding(end = 16.dp)) {
    // An 8 dp dot, lowered 5 dp from the top of the row.
    Box(Modifier.padding(top = 5.dp).size(8.dp).background(kindColor, CircleShape))
    Spacer(Modifier.width(8.dp))
    Column(Modifier.weight(1f)) {
      notification.title?.let { title ->
        UiText(title, spec = theme[TextStyleKeys.default].let { it.copy(fontSpec = it.fontSpec.copy(weight = if (unread) 600 else 400)) })
        Spacer(Modifier.height(2.dp))
      }
      // Remembered per notification; it stays as it was while the text is expanded.
      var overflows by remember(notification) { mutableStateOf(false) }
      BasicText(
        notification.text,
        style = TextStyle(color = theme[if (unread) ThemeKeys.textPrimary else ThemeKeys.textSecondary], fontSize = 13.sp,
                          fontWeight = if (notification.title == null && unread) FontWeight.SemiBold else FontWeight.Normal),
        maxLines = if (expansion.expanded) Int.MAX_VALUE else 3,
        overflow = TextOverflow.Ellipsis,
        onTextLayout = { if (!expansion.expanded) overflows = it.hasVisualOverflow },
      )
      // The toggle appears when the text was cut off, and stays while the text is expanded so it
      // can be collapsed again.
      if (overflows || expansion.expanded) {
        Box(Modifier.clickable { expansion.expanded = !expansion.expanded }.padding(vertical = 2.dp)) {
          UiText(if (expansion.expanded) "Show less" else "Show more", theme[ThemeKeys.progressSpinnerAccented])
        }
      }
      Spacer(Modifier.height(4.dp))
      UiText(timeText(notification.timestamp), theme[ThemeKeys.textTertiary])
    }
  }
}

/**
 * Hours in 24-hour form and minutes, for anything an hour old or more.
 */
private val timeFormat = DateTimeFormatter.ofPattern("HH:mm")

private fun timeText(timestamp: Long): String {
  // Whole minutes, truncated: 59 999 ms gives 0 and "Just now", 90 000 ms gives "1 min ago", and 3
  // 600 000 ms gives 60, which is shown as the clock time in the system zone.
  val ago = (System.currentTimeMillis() - timestamp) / 60_000
  return when {
    ago < 1 -> "Just now"
    ago < 60 -> "$ago min ago"
    else -> timeFormat.format(Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()))
  }
}

/** Turns [notification] to [state] once this has been shown for [delay]. */
@Composable
fun ExpireNotification(notification: NotificationEntity, state: NotificationState, delay: Duration) {
  val pluginScope = LocalPluginScope.current
  // Keyed by notification and target state; leaving composition before the delay ends cancels the
  // change, and coming back starts the full delay over.
  LaunchedEffect(notification, state) {
    delay(delay)
    pluginScope.changeAsync {
      // Checked again inside the change, since by then the entity may be gone or already in that
      // state, and nothing is written in either case.
      if (notification.exists() && notification.state != state) notification[NotificationEntity.StateAttr] = state
    }
  }
}
