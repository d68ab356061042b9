// Stand-in for fleet.compose.theme.overlay's host called on a noria context: the host's content gets a context that is
// also its box's scope.
package fleet.compose.theme.overlay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import noria.NoriaBoxScope
import noria.NoriaContext
import noria.composable

/** [content] laid out with, over it, the overlays that components under it show in the host [key]. */
fun NoriaContext.OverlayHost(key: Any, content: @Composable NoriaBoxScope.() -> Unit): Unit = composable {
  ContextOverlayHost(key, content)
}

@Composable
private fun ContextOverlayHost(key: Any, content: @Composable NoriaBoxScope.() -> Unit) =
  OverlayHost(key, Modifier) { NoriaBoxScope(currentComposer, this).content() }
