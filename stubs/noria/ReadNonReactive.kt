// Stand-in for noria's non-reactive read in its function form: reads a cell without subscribing to it.
package noria

@JvmName("readNonReactiveOf")
fun <T> readNonReactive(cell: Cell<T>): T = cell.readNonReactive()
