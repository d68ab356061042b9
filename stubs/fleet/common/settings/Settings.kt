// Stand-in for fleet.common.settings: a named setting with its default value.
package fleet.common.settings

class SettingsKey<T>(val name: String, val defaultValue: T) {
  val default: T get() = defaultValue

  override fun toString(): String = name
}
