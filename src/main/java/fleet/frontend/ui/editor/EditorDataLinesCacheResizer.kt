/*
 * Recomputes the editor's line layout when a new viewport width and character width would change
 * wrapping. resize checks this against the current soft-wrap builder. If wrapping changes, it
 * measures inlays and folds through measure caches capped at one line's height and lays out the
 * whole text again with a cloned builder. It then passes the new cache, the editor entity and the
 * same text and interval sources to change.
 */
package fleet.frontend.ui.editor

import andel.intervals.Intervals
import andel.intervals.IntervalsQuery
import andel.lines.Fold
import andel.lines.Inlay
import andel.lines.Interline
import andel.lines.LinesCache
import andel.lines.layoutLines
import andel.text.Text

import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

import fleet.common.document.EditorEntity
import fleet.kernel.change
import fleet.util.cancellationToken

import kotlinx.coroutines.job

import noria.Bindings
import noria.NoriaContext
import noria.ui.components.editor.LinesCacheResizer
import noria.ui.components.editor.MonospacedFontMetrics
import noria.ui.util.MeasureCache

import kotlin.coroutines.coroutineContext

/**
 * Rebuilds the lines cache when the soft-wrap width changes.
 */
internal class EditorDataLinesCacheResizer(
  private val linesCache: LinesCache,
  private val inlayRenderer: (NoriaContext, Inlay) -> Unit,
  private val foldRenderer: (NoriaContext, Fold) -> Unit,
  private val text: Text,
  private val inlays: IntervalsQuery<Long, Inlay>,
  private val interlines: IntervalsQuery<Long, Interline>,
  private val folds: Intervals<Long, Fold>,
  private val dbEditor: EditorEntity,
) : LinesCacheResizer {
  override suspend fun resize(
    width: Dp,
    density: Density,
    bindings: Bindings,
    monospacedFontMetrics: MonospacedFontMetrics,
  ): Boolean {
    val oldBuilder = linesCache.softWrapBuilder
    val charWidth = monospacedFontMetrics.charWidth

    // When wrapping is unchanged it returns true at once, so no measure caches are built and
    // change is never called.
    if (!oldBuilder.wrappingChanged(width, charWidth)) return true
    // The height cap is the effective line height converted from Dp to whole pixels, e.g. 18 dp at
    // density 2 gives 36 px; maxWidth keeps its unbounded default.
    val inlayMeasureCache = MeasureCache(
      bindings = bindings,
      call = inlayRenderer,
      constraints = Constraints(maxHeight = with(density) { monospacedFontMetrics.effectiveLineHeight.roundToPx() })
    )
    val inlayMeasurer = EditorEntityViewEditorDataInlayMeasurerClosure5x1x1(density, inlayMeasureCache)
    val foldMeasureCache = MeasureCache(
      bindings = bindings,
      call = foldRenderer,
      constraints = Constraints(maxHeight = with(density) { monospacedFontMetrics.effectiveLineHeight.roundToPx() }),
    )
    val foldMeasurer = EditorEntityViewEditorDataFoldsMeasurerClosure5x1x1(density, foldMeasureCache)
    // The new builder is produced by clone with the new width and char width rather than by
    // updating oldBuilder in place.
    val newBuilder = oldBuilder.clone(width, charWidth)
    // The token is tied to the calling coroutine's job, so cancelling that coroutine is visible to
    // layoutLines while it lays out the text.
    val token = coroutineContext.job.cancellationToken()
    val newLinesCache = layoutLines(text, inlays, interlines, inlayMeasurer, folds, foldMeasurer, newBuilder, token)
    return change(EditorEntityViewEditorDataClosure5x1x1(dbEditor, text, inlays, interlines, folds, newLinesCache))

  }

}
