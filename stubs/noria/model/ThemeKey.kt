// Stand-in for noria.model's theme keys: a named slot of a theme, with the value it has when no theme sets it.
package noria.model

class ThemeKey<T>(val name: String, val default: T) {
  override fun equals(other: Any?): Boolean = other is ThemeKey<*> && other.name == name
  override fun hashCode(): Int = name.hashCode()
  override fun toString(): String = name
}
