// Stand-in for noria.model.components' scroll kinds: how far a scroll brings its target into view.
package noria.model.components

import androidx.compose.ui.unit.Dp

sealed interface ScrollKind {
  /** Just into view, with [start] and [end] of room kept before and after the target. */
  data class Padded(val start: Dp, val end: Dp) : ScrollKind
}
