/*
 * Shows each class-name/count pair stored in the content cell as one row. The name, followed by a
 * colon, sits at the start of the row and the count at the end, because the row uses SpaceBetween.
 * An 8dp spacer keeps the two apart when the row is narrow.
 */
package fleet.frontend.ui.internal.inspector

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.UiText
import noria.NoriaContext
import noria.StateCell
import noria.composable
import noria.scope

internal class UIInspectorSkikoStatsTabClosure1x2x2x1(
  private val content: StateCell<List<Pair<String, Int>>>,
) : (ColumnScope) -> Unit {
  override fun invoke(column: ColumnScope) {
    // As with the stats buttons, the cast fails with ClassCastException unless the ColumnScope is
    // also a NoriaContext.
    with(column as NoriaContext) {
      // The list order from the cell sets the row order, and an empty list draws nothing.
      for ((className, count) in read(content)) {
        // one scope per class name
        scope(className) { composable {
          Row(
            horizontalArrangement = Arrangement.SpaceBetween,
          ) {
            UiText(className + ": ")
            Spacer(Modifier.width(8.dp))
            UiText(count.toString())
          }
        } }
      }
    }
  }
}
