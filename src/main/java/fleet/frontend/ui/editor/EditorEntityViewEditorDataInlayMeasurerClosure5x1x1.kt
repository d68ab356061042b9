package fleet.frontend.ui.editor

import andel.lines.Inlay

import androidx.compose.ui.unit.Density

import noria.ui.util.MeasureCache

/** The width, in pixels, of an inlay as its renderer draws it, for the soft wrap. */
internal class EditorEntityViewEditorDataInlayMeasurerClosure5x1x1(
  private val density: Density,
  private val inlayMeasureCache: MeasureCache<Inlay>,
) : (Inlay) -> Float {
  /**
   * Whole pixels, widened to Float as the soft wrap takes them.
   */
  override fun invoke(inlay: Inlay): Float = inlayMeasureCache.measure(inlay).width.toFloat()
}
