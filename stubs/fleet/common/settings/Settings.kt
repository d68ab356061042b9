// Stand-in for fleet.common.settings: a named setting with its default value (and how it is stored and where), and the
// local changes of settings, kept in the kernel.
package fleet.common.settings

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.currentQuery
import fleet.kernel.change
import java.util.EnumSet
import kotlinx.serialization.KSerializer

/** Where a setting is stored: on this machine, or with the workspace. */
enum class SettingsLocation { LOCAL, WORKSPACE }

class SettingsKey<T>(val name: String, val defaultValue: T) {
  val default: T get() = defaultValue
  var serializer: KSerializer<T>? = null
    private set
  var locations: EnumSet<SettingsLocation> = EnumSet.of(SettingsLocation.LOCAL)
    private set

  /** A setting written with [serializer], stored in [locations]; [internal]: not shown to the user. */
  constructor(name: String, defaultValue: T, serializer: KSerializer<T>, internal: Boolean = false,
              locations: EnumSet<SettingsLocation> = EnumSet.of(SettingsLocation.LOCAL)) : this(name, defaultValue) {
    this.serializer = serializer
    this.locations = locations
  }

  override fun toString(): String = name
}

/** The settings changed on this machine, by key. */
data class LocalSettingsEntity(override val eid: Int) : Entity {
  val values: Map<SettingsKey<*>, Any?> by ValuesAttr

  companion object : EntityType<LocalSettingsEntity>(LocalSettingsEntity::class, ::LocalSettingsEntity) {
    val ValuesAttr = requiredTransient<Map<SettingsKey<*>, Any?>>("values")
  }
}

/** Sets [key] to [value] on this machine. */
suspend fun <T> changeLocal(key: SettingsKey<T>, value: T) {
  change {
    val entity = LocalSettingsEntity.singleOrNull() ?: new(LocalSettingsEntity) { it[LocalSettingsEntity.ValuesAttr] = emptyMap() }
    entity[LocalSettingsEntity.ValuesAttr] = entity.values + (key to value)
  }
}

/** Whether [key] was changed on this machine, as of the snapshot in force; its value then in [value]. */
@Suppress("UNCHECKED_CAST")
fun <T> localSettingOrNull(key: SettingsKey<T>): Result<T>? {
  val entity = runCatching { currentQuery() }.getOrNull()?.let { LocalSettingsEntity.singleOrNull() } ?: return null
  return if (key in entity.values) Result.success(entity.values[key] as T) else null
}
