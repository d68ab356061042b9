// Stand-in for noria.model.components' tree paths.
package noria.model.components

/** The ids of the items from the root of a tree down to one item. */
data class TreePath(val ids: List<Any>)
