/*
 * Pairs a gutter extension width and extra editor metadata with queryViewport, which turns the
 * visible lines into a Viewport whose forLine maps each VisibleLine to a ForLine.
 */
package fleet.frontend.ui.editor

import andel.lines.Line
import andel.text.TextLine

import androidx.compose.ui.unit.Dp

import fleet.util.openmap.BoundedOpenMap

import noria.NoriaContext
import noria.ui.components.editor.EditorData

data class GutterExtender(
  val extensionWidth: Dp,
  val additionalMeta: BoundedOpenMap<EditorData, Any>,
  val queryViewport: NoriaContext.(visibleLines: List<Line>) -> Viewport,
) {
  data class VisibleLine(
    val layout: Line,
    val text: TextLine,
    val metrics: LineMetrics,
    val topHalfLeading: Dp,
    val digitBaseline: Dp,
    val height: Dp,
  )

  data class Viewport(
    val forLine: NoriaContext.(VisibleLine) -> ForLine,
  )

  /**
   * Either block may be null, so a line can carry a status, an extension, both or neither.
   */
  data class ForLine(
    val lineStatus: (NoriaContext.() -> Unit)?,
    val extension: (NoriaContext.() -> Unit)?,
  )
}
