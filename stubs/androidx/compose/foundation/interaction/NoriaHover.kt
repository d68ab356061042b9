// Stand-in for noria's patch of Compose's hover interactions: whether the source is hovered, as state; read in a
// composable or in a noria context (true while the source has an unfinished hover, kept in that context's composition).
package androidx.compose.foundation.interaction

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import noria.NoriaContext
import noria.composable

@Composable
fun InteractionSource.noriaCollectIsHoveredAsState(): State<Boolean> = collectIsHoveredAsState()

fun noriaCollectIsHoveredAsState(interactionSource: InteractionSource, context: NoriaContext): State<Boolean> {
  lateinit var state: State<Boolean>
  context.composable { state = interactionSource.collectIsHoveredAsState() }
  return state
}
