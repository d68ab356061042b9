/*
 * Builds the Refresh and GC buttons of the Skiko stats row, with a 4dp gap between them. Both
 * buttons use the font collection from the context's font family resolver. Each then replaces the
 * shared content cell through a fixed update function. Refresh only prints the paragraph cache
 * statistics, while GC first resets that cache, purges the image cache and asks for a JVM
 * collection.
 */
package fleet.frontend.ui.internal.inspector

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.Button
import fleet.compose.theme.text.fontCollection
import noria.NoriaContext
import noria.StateCell
import noria.ui.components.purgeImageCache

internal class UIInspectorSkikoStatsTabClosure1x2x1(
  private val content: StateCell<List<Pair<String, Int>>>,
) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    // This cast throws ClassCastException if the RowScope passed in is not also a NoriaContext.
    with(row as NoriaContext) {
      val fontFamilyResolver = getCurrent(LocalFontFamilyResolver)
      Button(
        text = "Refresh",
        onClick = {
          fontCollection(fontFamilyResolver).paragraphCache.printStatistics()
          content.update(UIInspectorSkikoStatsTabClosure1x2x1x1x1)
        },
      )

      Spacer(Modifier.width(4.dp))

      Button(
        text = "GC",
        onClick = {
          fontCollection(fontFamilyResolver).paragraphCache.reset()
          purgeImageCache()
          System.gc()

          content.update(UIInspectorSkikoStatsTabClosure1x2x1x2x1)
        },
      )
    }
  }
}
