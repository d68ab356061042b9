// Stand-in for the hover state of the product's Compose read in a noria context: true while [interactionSource]
// has an unfinished hover, kept in that context's composition.
package androidx.compose.foundation.interaction

import androidx.compose.runtime.State
import noria.NoriaContext
import noria.composable

fun noriaCollectIsHoveredAsState(interactionSource: InteractionSource, context: NoriaContext): State<Boolean> {
  lateinit var state: State<Boolean>
  context.composable { state = interactionSource.collectIsHoveredAsState() }
  return state
}
