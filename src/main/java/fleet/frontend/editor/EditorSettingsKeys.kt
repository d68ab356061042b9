/*
 * Adapts frontend settings keys into keys of an editor's settings map, and declares three more
 * editor settings that editorRenderingSettingsKeys does not list.
 */
package fleet.frontend.editor

import fleet.frontend.settings.SettingsKey
import fleet.util.openmap.Key
import noria.model.components.editor.EditorSettingsDomain

/** A setting as a key of an editor's settings map. */
class EditorSettingsKey<T>(val key: SettingsKey<T>) : Key<T, EditorSettingsDomain>(key.name) {
  /**
   * Equality and hash use only the setting name, so separate wrappers of one setting reach the
   * same map entry.
   */
  override fun equals(other: Any?): Boolean = other is EditorSettingsKey<*> && other.key.name == key.name
  override fun hashCode(): Int = key.name.hashCode()
}

fun <T> SettingsKey<T>.toEditorSettingsKey(): EditorSettingsKey<T> = EditorSettingsKey(this)

object EditorSettingsKeys {
  val pulseEditorCaretWhenBusy: SettingsKey<Boolean> = SettingsKey("editor.pulseCaretWhenBusy", true)
  val showTabs: SettingsKey<Boolean> = SettingsKey("editor.showTabs", true)
  val softWrapEnabled: SettingsKey<Boolean> = SettingsKey("editor.softWrap", true)
}
