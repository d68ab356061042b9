// Stand-in for noria's keyed state cells: a state that starts again from its initial value when its key changes.
package noria

import androidx.compose.runtime.mutableStateOf

/** A state cell made by [init], made anew by [init] each time [key] changes. */
fun <T> NoriaContext.state(key: Any?, init: () -> T): StateCell<T> =
  remember(key) { MutableStateCell(mutableStateOf(init())) }
