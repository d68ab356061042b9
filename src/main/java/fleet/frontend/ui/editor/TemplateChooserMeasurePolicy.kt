/*
 * Stacks an optional template chooser above an editor. The chooser is measured first, and the
 * editor gets the height that remains.
 */
package fleet.frontend.ui.editor

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset

internal object TemplateChooserMeasurePolicy : MultiContentMeasurePolicy {
  override fun MeasureScope.measure(measurables: List<List<Measurable>>, constraints: Constraints): MeasureResult {
    val editorMeasurables = measurables.first()

    // A second slot that is missing or holds more than one child gives null and a height of 0.
    val chooser = measurables.getOrNull(1)?.singleOrNull()?.measure(constraints.copy(minHeight = 0))
    val height = chooser?.height ?: 0

    // With maxHeight 500 and a 120px chooser, the editor gets at most 380px; clamping at 0 stops
    // negative bounds.
    val editorConstraints = constraints.copy(
      minHeight = (constraints.minHeight - height).coerceAtLeast(0),
      maxHeight = if (constraints.hasBoundedHeight) {
        (constraints.maxHeight - height).coerceAtLeast(0)
      } else {
        Constraints.Infinity
      })
    val editor = editorMeasurables.single().measure(editorConstraints)

    return layout(constraints.maxWidth, height + editor.height) {
      if (chooser != null) {
        chooser.place(IntOffset.Zero)
      }
      // The editor sits directly below the chooser, at y equal to the chooser's height.
      editor.place(0, height)
    }
  }
}
