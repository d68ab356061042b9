// Stand-in for noria.model's Theme: the values a theme gives its keys; a key it does not set has its default.
package noria.model

open class Theme(val id: String, private val values: Map<ThemeKey<*>, Any?> = emptyMap()) {
  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: ThemeKey<T>): T = if (values.containsKey(key)) values[key] as T else key.default

  /** This theme with the given keys set to the given values. */
  fun patch(vararg pairs: Pair<ThemeKey<*>, Any?>): Theme = Theme(id, values + pairs)

  override fun equals(other: Any?): Boolean = other is Theme && other.id == id && other.values == values
  override fun hashCode(): Int = 31 * id.hashCode() + values.hashCode()
  override fun toString(): String = "Theme($id, ${values.size} values)"
}
