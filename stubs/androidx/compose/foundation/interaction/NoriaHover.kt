// Stand-in for noria's patch of Compose's hover interactions: whether the source is hovered, as state.
package androidx.compose.foundation.interaction

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
fun InteractionSource.noriaCollectIsHoveredAsState(): State<Boolean> = collectIsHoveredAsState()
