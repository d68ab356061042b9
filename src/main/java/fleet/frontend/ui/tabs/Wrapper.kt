/*
 * Nullable holder whose exists flag reports whether a value is present.
 */
package fleet.frontend.ui.tabs

@JvmInline
internal value class Wrapper<T>(val value: T?) {
  val exists: Boolean
    get() = value != null
}
