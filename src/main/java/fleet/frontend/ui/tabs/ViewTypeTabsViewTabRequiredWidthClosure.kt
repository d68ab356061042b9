package fleet.frontend.ui.tabs

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

/** Measures the label at the width it needs (its intrinsic width), within the room it is given. */
internal object ViewTypeTabsViewTabRequiredWidthClosure : (MeasureScope, Measurable, Constraints) -> MeasureResult {
  override fun invoke(scope: MeasureScope, measurable: Measurable, constraints: Constraints): MeasureResult {
    // The intrinsic width is asked at the largest height allowed, or unbounded when the height is
    // unbounded.
    val height = if (constraints.hasBoundedHeight) constraints.maxHeight else Constraints.Infinity
    // For example, a label that wants 180 px under constraints 0..120 is measured at exactly 120.
    val required = measurable.maxIntrinsicWidth(height).coerceIn(constraints.minWidth, constraints.maxWidth)
    val placeable = measurable.measure(constraints.copy(minWidth = required, maxWidth = required))
    return scope.layout(placeable.width, placeable.height) { placeable.place(0, 0) }
  }
}
