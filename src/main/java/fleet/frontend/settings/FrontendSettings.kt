package fleet.frontend.settings

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.currentQuery
import fleet.common.settings.localSettingOrNull

typealias SettingsKey<T> = fleet.common.settings.SettingsKey<T>

/** The user's settings that differ from the defaults. */
data class FrontendSettingsEntity(override val eid: Int) : Entity {
  val values: Map<SettingsKey<*>, Any?> by ValuesAttr

  companion object : EntityType<FrontendSettingsEntity>(FrontendSettingsEntity::class, ::FrontendSettingsEntity) {
    val ValuesAttr = requiredTransient<Map<SettingsKey<*>, Any?>>("values")
  }
}

/** The setting's value as of the snapshot in force, its default where the user set none. */
@Suppress("UNCHECKED_CAST")
fun <T> queryFrontendSettings(key: SettingsKey<T>): T {
  // A local setting wins over the snapshot. Its getOrThrow throws rather than falling back to the
  // default.
  localSettingOrNull(key)?.let { return it.getOrThrow() }
  // Outside a query, currentQuery throws; runCatching turns that into null, and the default is
  // used.
  val settings = runCatching { currentQuery() }.getOrNull()?.let { FrontendSettingsEntity.singleOrNull() }
  // A key stored with a null value yields null, not the default. The cast is unchecked.
  return if (settings != null && key in settings.values) settings.values[key] as T else key.default
}
