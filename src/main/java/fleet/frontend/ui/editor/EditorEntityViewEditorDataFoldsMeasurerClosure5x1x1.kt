package fleet.frontend.ui.editor

import andel.lines.Fold

import androidx.compose.ui.unit.Density

import noria.ui.util.MeasureCache

/** The width, in pixels, of a fold's placeholder as its renderer draws it, for the soft wrap. */
internal class EditorEntityViewEditorDataFoldsMeasurerClosure5x1x1(
  private val density: Density,
  private val foldMeasureCache: MeasureCache<Fold>,
) : (Fold) -> Float {
  /**
   * Whole pixels, widened to Float as the soft wrap takes them.
   */
  override fun invoke(fold: Fold): Float = foldMeasureCache.measure(fold).width.toFloat()
}
