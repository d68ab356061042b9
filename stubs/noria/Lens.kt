// Stand-in for noria's lens: a cell over a part of another cell's value.
package noria

/** A cell that reads [getter] of [cell]'s value and writes through [setter] into it. */
fun <T, R> lens(cell: StateCell<T>, getter: (T) -> R, setter: (T, R) -> T): StateCell<R> = object : StateCell<R> {
  override fun ReadScope.read(): R = getter(with(cell) { read() })
  override fun update(f: (R) -> R) = cell.update { t -> setter(t, f(getter(t))) }
}

/** A state cell made by [init], kept by this place of [context]'s composition; for lowered code that has the context as a value. */
fun <T> state(context: NoriaContext, init: () -> T): StateCell<T> = context.state(init)
