/*
 * Builds the search panel outline: one rounded rectangle or, when replaceOpen, a full-width upper
 * half over a lower half inset from the left by lPx. The step between them gets a concave fillet,
 * made by XOR-ing a rounded cell with its plain rectangle and unioning the result into the path.
 */
package fleet.frontend.ui.editor

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

internal class SearchPanelShape(
  val cornerRadius: Dp,
  val replaceOpen: Boolean,
) : Shape {
  override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
    val cornerPx = with(density) { cornerRadius.toPx() }
    // The inset is 26dp, which is 52px at density 2.
    val lPx = with(density) { (6.dp + 4.dp + 16.dp).toPx() }
    // With replaceOpen, an 80px panel splits into a 40px upper block and a 40px lower block.
    val h = if (replaceOpen) size.height / 2f else size.height
    val corner = CornerRadius(cornerPx, cornerPx)

    val path = Path().apply {
      // Corners run top-left, top-right, bottom-right, bottom-left. The bottom-right corner is
      // squared when replaceOpen so it meets the lower block's square top-right corner.
      addRoundRect(RoundRect(0f, 0f, size.width, h, corner, corner,
                             if (replaceOpen) CornerRadius.Zero else corner, corner))
      if (replaceOpen) {
        addRoundRect(RoundRect(lPx, h, size.width, size.height, CornerRadius.Zero, CornerRadius.Zero, corner, corner))
      }
    }
    val finalPath = if (replaceOpen) {
      val roundedCorner = Path().apply {
        addRoundRect(RoundRect(0f, h, lPx, size.height, CornerRadius.Zero, corner, CornerRadius.Zero, CornerRadius.Zero))
      }
      val cornerRect = Path().apply { addRect(Rect(0f, h, lPx, size.height)) }
      // XOR keeps only the area outside the rounded top-right corner, a wedge against the lower
      // block's left edge.
      val cornerOnly = Path.combine(PathOperation.Xor, roundedCorner, cornerRect)
      Path.combine(PathOperation.Union, path, cornerOnly)
    } else path
    return Outline.Generic(finalPath)
  }
}
