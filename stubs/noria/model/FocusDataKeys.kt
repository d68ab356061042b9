// Stand-in for noria.model's focus data keys: data keys whose values the focused component and its parents provide.
package noria.model

/** A data key that the focus chain provides; [R] is what a lookup of the key gives. */
open class FocusDataKey<T, R>(name: String) : DataKey<T>(name)

/** A focus data key with one value: the nearest provider's. */
class UniqueDataKey<T>(name: String) : FocusDataKey<T, T>(name)
