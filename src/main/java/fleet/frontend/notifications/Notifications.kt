/*
 * Keeps user notifications as database entities and creates them, each one unread and stamped with
 * the time it was made.
 */
package fleet.frontend.notifications

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

/**
 * How severe a notification is; createNotification uses INFO unless told otherwise, and
 * createErrorNotification always uses ERROR.
 */
enum class NotificationType { INFO, WARNING, ERROR }

/** Whether the user has seen a notification. */
enum class NotificationState { UNREAD, READ }

/** A message to the user, kept in the notification center until dismissed. */
data class NotificationEntity(override val eid: Int) : Entity {
  /**
   * Null when the notification was created without a title; the text is always set.
   */
  val title: String? by TitleAttr
  val text: String by TextAttr
  val type: NotificationType by TypeAttr
  val state: NotificationState by StateAttr
  /** When it was created, in milliseconds since the epoch. */
  val timestamp: Long by TimestampAttr

  /**
   * Text, type, state and timestamp are required attributes, and createNotification sets all four
   * on every entity it makes.
   */
  companion object : EntityType<NotificationEntity>(NotificationEntity::class, ::NotificationEntity) {
    val TitleAttr = optionalTransient<String>("title")
    val TextAttr = requiredTransient<String>("text")
    val TypeAttr = requiredTransient<NotificationType>("type")
    val StateAttr = requiredTransient<NotificationState>("state")
    val TimestampAttr = requiredTransient<Long>("timestamp")
  }
}

fun ChangeScope.createNotification(text: String, title: String? = null, type: NotificationType = NotificationType.INFO): NotificationEntity =
  new(NotificationEntity) {
    it[NotificationEntity.TitleAttr] = title
    it[NotificationEntity.TextAttr] = text
    it[NotificationEntity.TypeAttr] = type
    // Every new notification starts unread; nothing in this code marks it read.
    it[NotificationEntity.StateAttr] = NotificationState.UNREAD
    it[NotificationEntity.TimestampAttr] = System.currentTimeMillis()
  }

/**
 * The same as createNotification with the type fixed to ERROR; text and title pass through
 * unchanged.
 */
fun ChangeScope.createErrorNotification(text: String, title: String? = null): NotificationEntity =
  createNotification(text, title, NotificationType.ERROR)
