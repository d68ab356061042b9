// Stand-in for fleet.compose.foundation's drawing helpers: rectangles with their own corner radii.
package fleet.compose.foundation

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path

/** Fills [rect] with [color], each corner rounded with its own radius. */
fun Canvas.drawRRect(rect: Rect, color: Color, topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
  val path = Path().apply {
    addRoundRect(RoundRect(rect, CornerRadius(topLeft), CornerRadius(topRight), CornerRadius(bottomRight), CornerRadius(bottomLeft)))
  }
  drawPath(path, Paint().apply { this.color = color })
}
