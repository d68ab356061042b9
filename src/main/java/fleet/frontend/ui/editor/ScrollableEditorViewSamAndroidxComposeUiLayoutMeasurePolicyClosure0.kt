/*
 * Wraps a measure lambda as a Compose MeasurePolicy, so a layout that requires the interface can
 * take the function.
 */
package fleet.frontend.ui.editor

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

/** A measure policy of the editor-with-gutter layout, from its function. */
internal class ScrollableEditorViewSamAndroidxComposeUiLayoutMeasurePolicyClosure0(
  private val function: MeasureScope.(List<Measurable>, Constraints) -> MeasureResult,
) : MeasurePolicy {
  /**
   * Passes the children and constraints to the function unchanged, with this scope as receiver.
   */
  override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult =
    function(measurables, constraints)
}
