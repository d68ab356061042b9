// Stand-in for fleet.compose.runtime's cells: a remembered derived cell, and a consumer that hands its value on as
// a State, so that only what reads the State runs again when the value changes.
package fleet.compose.runtime

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.referentialEqualityPolicy
import noria.Cell
import noria.NoriaContext
import noria.ReadScope
import noria.lambda
import noria.readNonReactive
import noria.remember

private object CellReadScope : ReadScope

private class RememberedCell<T>(f: ReadScope.() -> T) : Cell<T> {
  val f = mutableStateOf(f, referentialEqualityPolicy())
  private val value = derivedStateOf { this.f.value(CellReadScope) }
  override fun ReadScope.read(): T = value.value
}

/** A cell of [f], kept across passes: its value is computed again only when what [f] read, or [f] itself, changes. */
fun <T> NoriaContext.rememberCell(f: ReadScope.() -> T): Cell<T> {
  val cell = remember { RememberedCell(f) }
  cell.f.value = f
  return cell
}

/** Runs [content] with the value of [cell] as a State; [content] runs again when it reads the State and the value changes. */
fun <T> NoriaContext.CellConsumer(cell: Cell<T>, content: NoriaContext.(State<T>) -> Unit) {
  val state = remember(cell) { derivedStateOf { cell.readNonReactive() } }
  lambda { content(state) }
}
