/*
 * Renders the editor gutter for the current visible lines when invoked with a BoxScope, which it
 * treats as a NoriaContext. For each visible line it may place an extender extension and a
 * line-status cell, then at most one of a gutter widget, a breakpoint widget or a hover widget,
 * and it records every line number such a widget takes over. After the loop it composes fold
 * markers and stores a new draw closure in painter. The draw closure is built last because it
 * receives replacedLineNumbers and visibleLinePairs, which are only complete once every line has
 * been visited.
 */
package fleet.frontend.ui.editor

import andel.lines.Line
import andel.lines.getGutterWidgets
import andel.text.TextLine
import andel.text.TextLines
import andel.text.TextRange

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toHeight

import fleet.compose.foundation.culling.layout.CullingLayoutMeasureScope
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.theme
import fleet.util.Multimap

import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

import noria.ClosureContext
import noria.NoriaContext
import noria.composable
import noria.ui.components.editor.FullLineAttribute
import noria.Storage
import noria.remember
import noria.scope
import noria.ui.withModifier
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.GutterHoverWidget
import noria.ui.components.editor.GutterLayout
import noria.ui.components.editor.GutterSide
import noria.ui.components.editor.MonospacedFontMetrics
import noria.ui.components.editor.gutterPadding
import noria.ui.components.editor.queryFullLineAttribute

/**
 * Holds everything captured for one gutter pass; each invoke rereads hoveredLineNumber and
 * overwrites painter.value, so the same instance can be run again.
 */
internal class EditorGutterEditorGutterClosure2x3x1x1(
  private val visibleLines: List<Line>,
  private val extender: GutterExtender?,
  private val hasFoldings: Boolean,
  private val layout: GutterLayout,
  private val height: Int,
  private val editorData: EditorData,
  private val fontMetrics: MonospacedFontMetrics,
  private val hoveredLineNumber: MutableState<Long?>,
  private val painter: Storage<((DrawScope) -> Unit)?>,
  private val digitTextLines: Map<Char, TextLayoutResult>,
  private val textLines: TextLines,
  private val caretLine: Long,
  private val paintCurrentLine: Boolean,
  private val focusState: (ClosureContext) -> FocusState?,
  private val focusedCurrentLineBackgroundColor: Color,
  private val defaultCurrentLineBackgroundColor: Color,
  private val widthAsFloat: Float,
  private val lineHeight: Float,
  private val lineNumbersEnabled: Boolean,
  private val lineNumberColumnLeftAsFloat: Float,
  private val gutterSide: GutterSide,
  private val selectedLineNumberColor: Color,
  private val defaultLineNumberColor: Color,
  private val lineStatusEnabled: Boolean,
  private val cullingLayout: CullingLayoutMeasureScope,
  private val digitBaseline: Float,
  private val hasExtension: Boolean,
  private val breakpointsMap: Multimap<Long, EditorBreakpoint>,
  private val editorDataState: State<EditorData>,
  private val hoverRenderer: GutterHoverWidget?,
  private val topHalfLeading: Float,
  private val breakpointIconSize: DpSize,
  private val hoverWidgetsEnabled: Boolean,
) : Function1<BoxScope, Unit> {
  // Does nothing, and leaves painter unchanged, when there are no visible lines.
  override fun invoke(boxScope: BoxScope) {
    val context = boxScope as NoriaContext
    val firstVisibleLine = visibleLines.firstOrNull() ?: return
    // Filled in line order while the loop runs and read only by the draw closure built at the end.
    val replacedLineNumbers = ArrayList<Long>()
    // The extender takes part only if its extension column has width or line status is enabled;
    // otherwise viewport stays null and no line gets a per-line extender.
    val viewport = extender?.let { extender ->
      val shownExtender =
        if (extender.extensionWidth > 0.dp || lineStatusEnabled) extender else null
      shownExtender?.queryViewport?.let { queryViewport -> queryViewport(context, visibleLines) }
    }
    // Every visible line gets an entry here, whichever widget branch it later takes.
    val visibleLinePairs = ArrayList<Pair<Line, FullLineAttribute?>>().apply {
      for (visibleLine in visibleLines) {
        // The full-line attribute is looked up from the markup using the current theme before the
        // per-line scope opens.
        add(visibleLine to (editorData.markup.queryFullLineAttribute(visibleLine,
                                                                     context.theme)))
        // Opens a scope keyed by the line index, so calls such as remember inside it are tied to
        // that line.
        context.scope(visibleLine.lineIdx) {
          val textLine: TextLine = textLines.atCharOffset(charOffset = visibleLine.from)
          val lineNumber = textLine.lineNumber

          // Without foldings an empty sequence is passed on, so widget lookup sees no folds.
          val folds = if (hasFoldings) {
            editorData.folds.query(visibleLine.from, visibleLine.to)
          }
          else {
            emptySequence()
          }

          // forLine runs inside the per-line scope and gets the line's metrics, the font's top
          // half leading and the digit baseline converted to Dp with the culling layout's density.
          val lineExtender = viewport?.forLine?.invoke(this,
                                                       GutterExtender.VisibleLine(visibleLine, textLine,
                                                                                  visibleLine.toLineMetrics(
                                                                                    fontMetrics.effectiveLineHeight),
                                                                                  fontMetrics.topHalfLeading,
                                                                                  cullingLayout.run { digitBaseline.toDp() },
                                                                                  fontMetrics.effectiveLineHeight))

          // The extension fills the extension column from the line's top for its whole height.
          if (hasExtension && lineExtender != null) {
            lineExtender.extension?.let { extension ->
              withModifier(Modifier.padding(top = visibleLine.lineTop.toHeight(
                fontMetrics.effectiveLineHeight)).size(width = layout.extensionWidth,
                                                       height = visibleLine.totalHeight.toHeight(
                                                         fontMetrics.effectiveLineHeight)),
                           extension)
            }
          }
          // The status cell sits just right of the extension column, so both can show on the same
          // line.
          if (lineStatusEnabled && lineExtender != null) {
            lineExtender.lineStatus?.let { status ->
              withModifier(Modifier.padding(top = visibleLine.lineTop.toHeight(
                fontMetrics.effectiveLineHeight)).absolutePadding(left = layout.extensionWidth).size(
                width = layout.statusWidth, height = visibleLine.totalHeight.toHeight(
                    fontMetrics.effectiveLineHeight)),
                           status)
            }
          }

          // The result is tested with isNotEmpty below, so a line with no breakpoints takes the
          // hover path.
          val lineBreakpoints = breakpointsMap.get(lineNumber)
          // The range ends one char before the line's end but never before its start: from 10 and
          // to 15 give 10..14, and an empty line with from and to both 10 gives 10..10.
          val widgetInterval =
            editorData.gutterWidgets.getGutterWidgets(TextRange(visibleLine.from,
                                                                (visibleLine.to - 1).coerceAtLeast(
                                                                  visibleLine.from)),
                                                      folds,
                                                      firstVisibleLine).maxByOrNull {
              // When several widgets match, the one with the highest layer is shown.
              it.data.layer
            }
          // A gutter widget takes precedence over the breakpoint and hover widgets.
          if (widgetInterval != null) {
            // Lines whose widget replaces the line number are handed to the painter through
            // replacedLineNumbers.
            if (widgetInterval.data.replaceLineNumber) {
              replacedLineNumbers.add(lineNumber)
            }
            // Height left after removing the interline gaps: a total of 20 with gaps of 3 and 2
            // converts 15, and a negative result clamps to 0.dp.
            val maxWidgetHeight =
              (visibleLine.totalHeight - visibleLine.interlineHeightAbove - visibleLine.interlineHeightBelow).toHeight(
                fontMetrics.effectiveLineHeight).coerceAtLeast(0.dp)
            // Column widths and the height limit are rounded to pixels with the culling layout's
            // density, and the widget is placed at the line and shifted right by the line-number
            // column offset.
            composable { GutterWidgetLayout(gutterSide,
                               cullingLayout.run { layout.widgetColumnWidth.roundToPx() },
                               cullingLayout.run {
                                 maxWidgetHeight.roundToPx()
                               },
                               cullingLayout.run {
                                 layout.lineNumberColumnWidth.roundToPx()
                               },
                               widgetInterval.data.replaceLineNumber,
                               Modifier.gutterItemPosition(
                                 visibleLine,
                                 fontMetrics.effectiveLineHeight).absolutePadding(
                                 left = layout.lineNumberColumnLeftOffset),
                               EditorGutterEditorGutterClosure2x3x1x1x1x1x3(editorDataState, widgetInterval)) }
          }
          else if (hoverRenderer != null && visibleLine.from == textLine.fromChar) {
            // Breakpoint and hover widgets are shown only on the visual line that starts where its
            // text line starts, so later visual lines of the same text line get neither.
            if (lineBreakpoints.isNotEmpty()) {
              // A breakpoint widget always takes over the line number, whether or not the line is
              // hovered.
              replacedLineNumbers.add(lineNumber)
              // Kept across invocations within this line's scope and passed to
              // lineNumberGutterWidget.
              val actionContextCollector = remember {
                ActionContextCollector()
              }
              // Line height and top half leading are rounded to whole pixels, for example 17.6
              // becomes 18.
              composable { GutterLineNumberWidgetLayout(cullingLayout.run {
                                             layout.lineNumberColumnWidth.roundToPx()
                                           },
                                           lineHeight.roundToInt(),
                                           topHalfLeading.roundToInt(),
                                           Modifier.gutterItemPosition(
                                             visibleLine,
                                             fontMetrics.effectiveLineHeight).absolutePadding(
                                             left = layout.lineNumberColumnLeftOffset,
                                             right = gutterPadding).lineNumberGutterWidget(
                                             lineNumber,
                                             hoverRenderer,
                                             actionContextCollector,
                                           ),
                                           EditorGutterEditorGutterClosure2x3x1x1x1x1x4(hoverRenderer, lineNumber,
                                                                                       lineBreakpoints,
                                                                                       breakpointIconSize)) }
            }
            else if (hoverWidgetsEnabled) {
              // Without breakpoints, a hover widget shows only on the line whose number matches
              // the hovered line.
              val hoveredLine = hoveredLineNumber.value
              if (hoveredLine != null && hoveredLine == lineNumber) {
                replacedLineNumbers.add(lineNumber)
                val actionContextCollector = remember {
                  ActionContextCollector()
                }
                // Same layout and modifier as the breakpoint case; only the content differs, and
                // it gets no line number or breakpoints.
                composable { GutterLineNumberWidgetLayout(cullingLayout.run {
                                               layout.lineNumberColumnWidth.roundToPx()
                                             },
                                             lineHeight.roundToInt(),
                                             topHalfLeading.roundToInt(),
                                             Modifier.gutterItemPosition(
                                               visibleLine,
                                               fontMetrics.effectiveLineHeight).absolutePadding(
                                               left = layout.lineNumberColumnLeftOffset,
                                               right = gutterPadding).lineNumberGutterWidget(
                                               lineNumber,
                                               hoverRenderer,
                                               actionContextCollector,
                                             ),
                                             EditorGutterEditorGutterClosure2x3x1x1x1x1x5(hoverRenderer,
                                                                                         breakpointIconSize)) }
              }
            }
          }
        }
      }
    }
    // Fold markers cover the span from the first visible line's start to the last one's end;
    // first() and last() cannot fail because empty input returned early.
    if (hasFoldings) {
      // The final argument tells Foldings whether any line is hovered at all, not which one.
      context.composable { context.Foldings(layout,
                        height,
                        TextRange(visibleLines.first().from,
                                  visibleLines.last().to),
                        editorData,
                        fontMetrics,
                        hoveredLineNumber.value != null) }
    }
    // Replaces the stored draw closure, passing it the collected line pairs and replaced line
    // numbers together with the colors, sizes and caret data captured by this instance.
    painter.value = EditorGutterEditorGutterClosure2x3x1x1x2(visibleLinePairs, digitTextLines, fontMetrics,
                                                            textLines, caretLine, paintCurrentLine, focusState,
                                                            focusedCurrentLineBackgroundColor,
                                                            defaultCurrentLineBackgroundColor, widthAsFloat,
                                                            lineHeight, replacedLineNumbers, lineNumbersEnabled,
                                                            lineNumberColumnLeftAsFloat, layout, gutterSide,
                                                            selectedLineNumberColor, defaultLineNumberColor,
                                                            editorData)
  }
}
