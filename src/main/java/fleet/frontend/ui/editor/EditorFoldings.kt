/*
 * Draws the editor gutter's fold column: a collapse icon one line tall for each outermost existing
 * fold, and, while a line is hovered, an expand icon spanning each foldable region that is not
 * already folded. Foldings computes both sets from the visible range and passes them to
 * FoldedRegions and FoldableRegions, which place one widget per range at that range's start line.
 * Every widget shares a single hover list through nestedFoldingHoverable, and its last entry
 * decides which widget is highlighted and which icons on the same line are hidden. A click puts
 * the region into the action context and runs the toggle-folding action.
 */
package fleet.frontend.ui.editor

import andel.intervals.Interval
import andel.lines.Fold
import andel.lines.LineBasedHeight
import andel.lines.LinesLayout
import andel.text.TextRange

import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.noriaComposed
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toHeight

import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.defaultIconSize
import fleet.compose.theme.components.modifiers.clickable
import fleet.compose.theme.density
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.editor.SelectableFold
import fleet.frontend.editor.SimpleFold
import fleet.frontend.editor.actions.EditorFoldingActionId
import fleet.frontend.editor.actions.FoldDataKey
import fleet.frontend.foldingRenderer
import fleet.frontend.inlayRenderer
import fleet.kernel.plugins.ContributionScope

import kotlin.collections.lastOrNull
import kotlin.ranges.LongRange
import kotlin.sequences.Sequence
import kotlin.sequences.filter

import noria.NoriaContext
import fleet.frontend.editor.toEditorSettingsKey
import noria.model.ThemeKey
import noria.model.performAction
import noria.composable
import androidx.compose.runtime.key
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.FoldInlay
import noria.ui.components.editor.GutterLayout
import noria.ui.components.editor.MonospacedFontMetrics
import noria.ui.core.boundary
import noria.ui.events.HandlerScope

private val enterAnimationSpec = tween<Float>(durationMillis = 130)

private val exitAnimationSpec = tween<Float>(durationMillis = 170, delayMillis = 70)

@Composable
fun NoriaContext.Foldings(
  layout: GutterLayout,
  height: Int,
  visibleRange: TextRange,
  editorData: EditorData,
  fontMetrics: MonospacedFontMetrics,
  anyLineHovered: Boolean,
) {
  // Ordered list of currently hovered ranges, appended on pointer enter and trimmed on exit or
  // disposal, so the last entry is the innermost widget under the pointer.
  val hoveredFoldingRangesState: MutableState<List<LongRange>> = remember { mutableStateOf(emptyList()) }
  // Shifts the column right past the line-number column so the icons sit just after the line
  // numbers.
  Box(modifier = Modifier.absolutePadding(left = layout.lineNumberColumnLeftOffset + layout.lineNumberColumnWidth).width(layout.foldingWidth)) {
    val foldedRegions = editorData.folds.query(visibleRange.start, visibleRange.end)
    // Keeps only folds not contained in some other fold: with folds 10..50 and 20..30 only 10..50
    // survives, since one indicator per outer fold is enough.
    val foldedRegionsOutsideOfFoldedRegions = foldedRegions.filter { foldedRegion ->
      foldedRegions.none { other -> other != foldedRegion && other.from <= foldedRegion.from && foldedRegion.to <= other.to }
    }
    // Null when nothing is hovered, which makes every comparison against it below fall through to
    // the unhovered case.
    val innermostHoveredFoldingRange = hoveredFoldingRangesState.value.lastOrNull()

    // Foldable-region icons exist only while a line is hovered; folded-region icons below are
    // drawn regardless.
    if (anyLineHovered) {
      // Drops foldable regions inside any fold, including one exactly equal to a fold, because the
      // folded indicator already stands for that range.
      val foldableRegions = editorData.foldableRegions.query(visibleRange.start, visibleRange.end).filter { foldableRegion ->
        foldedRegions.none { foldedRegion -> foldedRegion.from <= foldableRegion.from && foldableRegion.to <= foldedRegion.to }
      }
      FoldableRegions(foldableRegions, editorData, innermostHoveredFoldingRange, fontMetrics, foldedRegionsOutsideOfFoldedRegions, hoveredFoldingRangesState)
    }

    // Composed after the foldable icons inside the same Box, so folded indicators are laid out on
    // top of them.
    FoldedRegions(foldedRegionsOutsideOfFoldedRegions, editorData, innermostHoveredFoldingRange, fontMetrics, hoveredFoldingRangesState)
  }
}

@Composable
private fun NoriaContext.FoldedRegions(foldedRegionsOutsideOfFoldedRegions: Sequence<Interval<Long, Fold>>, editorData: EditorData, innermostHoveredFoldingRange: LongRange?, fontMetrics: MonospacedFontMetrics, hoveredFoldingRangesState: MutableState<List<LongRange>>) {
  foldedRegionsOutsideOfFoldedRegions.forEach { foldedRegion ->
    val foldedRange = foldedRegion.from..foldedRegion.to
    key(foldedRange) {
      // Lets the remembered click lambda, created once, still act on the latest Interval for this
      // range.
      val currentFoldedRegion by rememberUpdatedState(foldedRegion)
      val foldedRangeStartLine = editorData.linesLayout.line(foldedRange.first)
      // True when a different hovered range starts or ends on this fold's start line, unless it
      // ends exactly at that line's end; the fold's icon is then hidden so the two icons do not
      // overlap.
      val overlapsWithHoveredFoldableRegionIcons = innermostHoveredFoldingRange?.let { hoveredFoldingRange ->
        hoveredFoldingRange != foldedRange && hoveredFoldingRange.startsOrEndsInLine(foldedRangeStartLine) && hoveredFoldingRange.last != foldedRangeStartLine.to
      } ?: false

      if (overlapsWithHoveredFoldableRegionIcons.not()) {
        val onClick: (HandlerScope) -> Unit = remember {
          { handlerScope: HandlerScope ->
            val actionContext = handlerScope.actionContext.put(FoldDataKey, currentFoldedRegion)
            performAction(actionContext, EditorFoldingActionId.ToggleFolding.id)
          }
        }
        // One line tall and as wide as the fold column, positioned at the fold's start line.
        FoldedRegionWidget(
          lineHeight = fontMetrics.effectiveLineHeight,
          isHighlighted = innermostHoveredFoldingRange == foldedRange,
          Modifier.gutterItemPosition(foldedRangeStartLine, fontMetrics.effectiveLineHeight)
            .size(foldingsWidth(hasFoldings = true), fontMetrics.effectiveLineHeight)
            .nestedFoldingHoverable(
              foldingRange = foldedRange,
              hoveredFoldingRangesState = hoveredFoldingRangesState,
            ),
          onClick = onClick,
        )
      }
    }
  }
}

@Composable
private fun NoriaContext.FoldableRegions(foldableRegions: Sequence<Interval<Long, Fold>>, editorData: EditorData, innermostHoveredFoldingRange: LongRange?, fontMetrics: MonospacedFontMetrics, foldedRegionsOutsideOfFoldedRegions: Sequence<Interval<Long, Fold>>, hoveredFoldingRangesState: MutableState<List<LongRange>>) {
  foldableRegions.forEach { foldableRegion ->
    val foldableRange = foldableRegion.from..foldableRegion.to

    key(foldableRange) {
      val currentFoldableRegion by rememberUpdatedState(foldableRegion)
      val foldableRangeStartLine = editorData.linesLayout.line(foldableRange.first)

      // skip regions whose start line is shared with another hovered range, and single-line regions
      if ((innermostHoveredFoldingRange == foldableRange || innermostHoveredFoldingRange?.startsOrEndsInLine(foldableRangeStartLine) != true) && foldableRangeStartLine.contains(foldableRange.last).not()) {

        // Height in line units from the region's start line through the line holding its last
        // offset, so the icon's background spans the whole region.
        val foldableRangeHeight = editorData.linesLayout.foldableRangeHeight(foldableRange)

        val onClick: (HandlerScope) -> Unit = remember {
          { handlerScope: HandlerScope ->
            val actionContext = handlerScope.actionContext.put(FoldDataKey, currentFoldableRegion)
            performAction(actionContext, EditorFoldingActionId.ToggleFolding.id)
          }
        }

        // visibleByDefault is true when no outermost fold lies on this region's start line.
        FoldableRegionWidget(
          lineHeight = fontMetrics.effectiveLineHeight,
          height = foldableRangeHeight,
          visibleByDefault = foldedRegionsOutsideOfFoldedRegions.none { foldedRegion -> foldableRangeStartLine.contains(foldedRegion) },
          isHighlighted = innermostHoveredFoldingRange == foldableRange,
          modifier = Modifier.gutterItemPosition(foldableRangeStartLine, fontMetrics.effectiveLineHeight)
            .size(foldingsWidth(hasFoldings = true), foldableRangeHeight.toHeight(fontMetrics.effectiveLineHeight))
            .nestedFoldingHoverable(
              foldingRange = foldableRange,
              hoveredFoldingRangesState = hoveredFoldingRangesState,
            ),
          onClick = onClick,
        )
      }
    }
  }
}

private fun LinesLayout.foldableRangeHeight(foldableRange: LongRange): LineBasedHeight {
  var foldableRangeHeight = LineBasedHeight.ZERO
  for (line in lines(foldableRange.first)) {
    foldableRangeHeight += line.totalHeight
    if (line.to > foldableRange.last) {
      break
    }
  }
  return foldableRangeHeight
}

// Keeps the hovered folding ranges in hover order, so the innermost one comes last.
private fun Modifier.nestedFoldingHoverable(
  foldingRange: LongRange,
  hoveredFoldingRangesState: MutableState<List<LongRange>>,
): Modifier = noriaComposed { noriaContext ->
  with(noriaContext) {
    // Removes the range when the widget leaves composition, so a widget dropped while under the
    // pointer does not stay in the list as the innermost hover.
    DisposableEffect(foldingRange, hoveredFoldingRangesState) {
      onDispose {
        hoveredFoldingRangesState.value = hoveredFoldingRangesState.value.minusElement(foldingRange)
      }
    }
  }
  // Returned as the modifier, with the disposal effect above attached. Enter appends the range, so
  // entering a nested widget while its parent is still entered puts the nested range last. Exit
  // removes the first matching occurrence.
  Modifier.pointerInput(foldingRange, hoveredFoldingRangesState) {
    awaitPointerEventScope {
      // The loop ends only when the pointer-input coroutine is cancelled, which happens when
      // either key changes or the node is removed.
      while (true) {
        val event = awaitPointerEvent()
        when (event.type) {
          PointerEventType.Enter -> hoveredFoldingRangesState.value = hoveredFoldingRangesState.value.plusElement(foldingRange)
          PointerEventType.Exit -> hoveredFoldingRangesState.value = hoveredFoldingRangesState.value.minusElement(foldingRange)
        }
      }
    }
  }
}

/**
 * The 4.dp matches the left padding each widget applies before its icon.
 */
fun NoriaContext.foldingsWidth(hasFoldings: Boolean): Dp =
  if (hasFoldings) {
    4.dp + defaultIconSize.width
  }
  else {
    0.dp
  }

/**
 * True unless the showFoldings setting is explicitly false, in which case existing folds still
 * keep the column shown. A missing setting (null) therefore also counts as shown.
 */
fun hasFoldings(editorData: EditorData) = editorData.settings.get(EditorRenderingSettingsKeys.showFoldings.toEditorSettingsKey()) != false || editorData.folds.asIterable().iterator().hasNext()

/**
 * An expand icon one line tall at the top of a column whose total height comes from the caller's
 * modifier. The whole column is the click and hover target, so the highlight covers the full
 * region.
 */
@Composable
fun NoriaContext.FoldableRegionWidget(
  lineHeight: Dp,
  height: LineBasedHeight,
  visibleByDefault: Boolean,
  isHighlighted: Boolean,
  modifier: Modifier = Modifier,
  onClick: (HandlerScope) -> Unit,
) = boundary { composable {
  // The hover background is applied only when this widget's range is the innermost hovered one.
  val highlightColor = if (isHighlighted) theme[ThemeKeys.editorFoldIndicatorBackgroundHovered] else Color.Unspecified

  androidx.compose.foundation.layout.Column(
    modifier = modifier
      .absolutePadding(left = 4.dp)
      .pointerHoverIcon(PointerIcon.Hand)
      .background(color = highlightColor, shape = RoundedCornerShape(4.dp))
      .clickable(onClick = { onClick(this) }),
    verticalArrangement = Arrangement.SpaceBetween,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    val iconColor = theme[foldingWidgetIconColor(isHighlighted)]
    Box(Modifier.height(lineHeight)) {
      Icon(
        iconKey = Icons.Default.Expand,
        color = iconColor,
        modifier = Modifier.align(Alignment.Center),
      )
    }
  }
} }

/**
 * A single-line collapse indicator with the same padding, cursor, highlight and click behaviour as
 * FoldableRegionWidget.
 */
@Composable
fun NoriaContext.FoldedRegionWidget(
  lineHeight: Dp,
  isHighlighted: Boolean,
  modifier: Modifier = Modifier,
  onClick: (HandlerScope) -> Unit,
) = boundary { composable {
  val highlightColor = if (isHighlighted) theme[ThemeKeys.editorFoldIndicatorBackgroundHovered] else Color.Unspecified
  Box(
    modifier = modifier
      .absolutePadding(left = 4.dp)
      .height(lineHeight)
      .pointerHoverIcon(PointerIcon.Hand)
      .background(color = highlightColor, shape = RoundedCornerShape(4.dp))
      .clickable(onClick = { onClick(this) }),
    contentAlignment = Alignment.Center,
  ) {
    val iconColor = theme[foldingWidgetIconColor(isHighlighted)]
    Icon(
      iconKey = Icons.Default.Collapse,
      color = iconColor,
    )
  }
} }

/**
 * Picks the hovered or default icon color key, used by both widget kinds so a highlighted widget
 * gets both the hover background and the hover icon color.
 */
private fun foldingWidgetIconColor(isHovered: Boolean): ThemeKey<Color> =
  if (isHovered) {
    ThemeKeys.editorFoldIndicatorIconHovered
  }
  else {
    ThemeKeys.editorFoldIndicatorIconDefault
  }

/**
 * Registers a folding renderer for SimpleFold and SelectableFold and an inlay renderer for
 * FoldInlay, each with a lambda that ignores both of its arguments.
 */
fun ContributionScope.registerFoldings() {
  foldingRenderer(SimpleFold::class) { _, _ -> }
  foldingRenderer(SelectableFold::class) { _, _ -> }
  inlayRenderer(FoldInlay::class) { _, _ -> }
}
