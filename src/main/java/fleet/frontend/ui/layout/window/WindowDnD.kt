/*
 * Wraps window content so that anything composed inside it reads its window entity and that
 * window's layout from composition locals.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.layout
import noria.NoriaContext
import noria.noriaContext

/** The window's content, knowing its window and layout entities. */
@Composable
fun NoriaContext.dndWindow(windowEntity: WindowEntity, content: (NoriaContext) -> Unit) {
  CompositionLocalProvider(LocalWindowEntity provides windowEntity, LocalWindowLayoutEntity provides windowEntity.layout()) {
    // The content gets the Noria context current inside the provider, so it sees both values.
    content(noriaContext())
  }
}
