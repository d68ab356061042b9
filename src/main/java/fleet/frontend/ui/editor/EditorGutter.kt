/*
 * Builds and paints the editor gutter, which holds the extension area, the line status strip, the
 * line number column, the widget column and the fold markers. gutterLayout and
 * lineNumberColumnWidth turn editor settings and text size into pixel-aligned column widths,
 * unless the editor meta already supplies a GutterLayout. EditorGutter reads the view settings
 * from editorViewSettings, resolves fonts and caret data, and passes them with a shared painter
 * storage to a CullingLayout closure, while a drawBehind modifier receives the same storage.
 * drawGutterBackground paints visible lines in order, using glyphs pre-shaped by shapeDigits
 * through drawLineNumber. The layout and hover helpers place single widgets and keep only mouse
 * hover changes from pointer events.
 */
package fleet.frontend.ui.editor

import andel.intervals.Interval
import andel.intervals.IntervalsQuery
import andel.lines.Fold
import andel.lines.GutterWidget
import andel.lines.Interline
import andel.lines.Line
import andel.text.Text
import andel.text.TextLines
import andel.text.textLines

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.areAnyPressed
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.toHeight

import com.jetbrains.rhizomedb.entities

import fleet.compose.foundation.drawRRect
import fleet.compose.foundation.culling.layout.CullingLayout
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.LocalFontRasterizationSettings
import fleet.compose.theme.LocalFontResources
import fleet.compose.theme.actionContextCollector
import fleet.compose.theme.density
import fleet.compose.theme.theme
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.composeStyle
import fleet.compose.theme.components.withMenu
import fleet.compose.theme.graphics.applyAlpha
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.ExtendedFontMetrics
import fleet.compose.theme.text.resolveFontMetrics
import fleet.compose.theme.util.ceil
import fleet.frontend.actions.DebugDataKeys
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.icons.IconKeys
import fleet.frontend.ui.components.actionMenuItem
import fleet.frontend.ui.triggers.DebugActionIds

import kotlin.math.roundToInt

import noria.ClosureContext
import noria.composable
import noria.noriaContext
import noria.NoriaContext
import fleet.frontend.editor.toEditorSettingsKey
import noria.memo
import noria.remember
import noria.storage
import noria.model.components.editor.RenderLineNumbers
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.FullLineAttribute
import noria.ui.components.editor.GutterHoverWidget
import noria.ui.components.editor.GutterLayout
import noria.ui.components.editor.GutterSide
import noria.ui.components.editor.MonospacedFontMetrics
import noria.ui.components.editor.PaintCurrentLine
import noria.ui.components.editor.editorHeight
import noria.ui.components.editor.editorTextSpec
import noria.ui.components.editor.getInterlinesAboveLine
import noria.ui.core.boundary
import noria.windowManagement.extensions.isDispatchThread
import noria.windowManagement.extensions.windowManager

/**
 * True only when the showBreakpoints setting is not explicitly false, the meta holds both a
 * language id and a file address, some EditorBreakpointSupportEntity enables that file, and some
 * LanguageBreakpointSupport for that language also enables it.
 */
private fun breakpointsSupported(editorData: EditorData): Boolean {
  // Only an explicit false disables breakpoints, so an unset setting (null) leaves them on.
  if (editorData.settings[EditorRenderingSettingsKeys.showBreakpoints.toEditorSettingsKey()] == false) return false

  val languageId = editorData.meta[LanguageIdEditorDataKey]
  val fileAddress = editorData.meta[FileAddressEditorDataKey]

  // The && chain short-circuits, so the entity queries run only once both meta values are present.
  return languageId != null && fileAddress != null && EditorBreakpointSupportEntity.all().any {
    it.editorBreakpointSupport.isEnabled(fileAddress)
  } &&
         LanguageBreakpointSupport.LanguageIdAttr.entities(languageId).filterIsInstance<LanguageBreakpointSupport>().any {
           it.isEnabled(fileAddress)
         }
}

val deleteLineStatusHeight: Dp = 6.dp
/**
 * Width of the line status column when it is enabled; gutterLayout rounds it to whole pixels
 * before use.
 */
val lineStatusWidth: Dp = 6.dp
val lineStatusWidthWithoutHover: Dp = 4.dp

/**
 * Converts the editor's total height for the current lines layout, at the given line height, into
 * whole pixels.
 */
internal fun Density.gutterHeight(editorData: EditorData, lineHeight: Dp): Int =
  editorHeight(editorData.linesLayout, editorData.text, lineHeight).roundToPx()

/**
 * With no widgets, all() is true on an empty sequence, so the result is 0.dp; otherwise the widest
 * widget sets the column width.
 */
private fun widgetColumnWidth(widgets: IntervalsQuery<Long, GutterWidget>): Dp =
  // widgets that all replace line numbers are drawn in the line number column, so no extra width is needed
  if (widgets.asIterable().all { it.data.replaceLineNumber }) 0.dp
  else widgets.asIterable().maxOfOrNull { it.data.width.dp } ?: 0.dp

/**
 * Measures each of the thirteen characters once, so drawLineNumber can place numbers glyph by
 * glyph without re-measuring; line number strings must use only these characters, since each one
 * is looked up with !!.
 */
internal fun shapeDigits(gutterTextStyle: TextStyle, fontFamilyResolver: FontFamily.Resolver, density: Density): Map<Char, TextLayoutResult> {
  // require throws IllegalArgumentException when called off the dispatch thread.
  require(windowManager().isDispatchThread()) {
    "Text shaping outside of the main thread is not safe"
  }
  // The final argument is the cache size, so this measurer keeps no cache; each character is
  // measured exactly once in the loop below.
  val textMeasurer = TextMeasurer(fontFamilyResolver, density, LayoutDirection.Ltr, 0)
  return buildMap {
    for (char in "0123456789 +-") {
      put(char, textMeasurer.measure(char.toString(), gutterTextStyle))
    }
  }
}

/**
 * Draws a number from pre-shaped glyphs, advancing by each glyph's width rounded to whole pixels
 * so every digit lands on an integer x. For example, "12" with 7.4 px glyphs, left 0 and width 30
 * on the Left side puts '2' at 23 and '1' at 16.
 */
private fun DrawScope.drawLineNumber(
  lineNumberText: String,
  left: Float,
  top: Float,
  width: Float,
  gutterSide: GutterSide,
  color: Color,
  digitTextLines: Map<Char, TextLayoutResult>,
) {
  when (gutterSide) {
    // right-aligned: digits are laid out from the right edge of the column
    GutterSide.Left -> {
      var currentX = left + width
      lineNumberText.reversed().forEach { character ->
        val digitTextLine = digitTextLines[character]!!
        // The cursor moves left before drawing, so each glyph ends where the previous one started.
        currentX -= digitTextLine.multiParagraph.width.roundToInt().toFloat()
        drawText(
          textLayoutResult = digitTextLine,
          color = color,
          topLeft = Offset(currentX, top),
        )
      }
    }
    // Left-aligned: digits run rightward from the column's left edge.
    GutterSide.Right -> {
      var currentX = left
      lineNumberText.forEach { character ->
        val digitTextLine = digitTextLines[character]!!
        drawText(
          textLayoutResult = digitTextLine,
          color = color,
          topLeft = Offset(currentX, top),
        )
        // The cursor advances only after drawing, so the first glyph starts exactly at left.
        currentX += digitTextLine.multiParagraph.width.roundToInt().toFloat()
      }
    }
  }
}

/**
 * A GutterLayout found in the editor meta is returned unchanged. Otherwise each column width is
 * rounded to whole pixels and converted back to dp, so adjacent column edges fall on pixel
 * boundaries.
 */
fun NoriaContext.gutterLayout(editorDataState: State<EditorData>, gutterSide: GutterSide, extender: GutterExtender?): GutterLayout {
  val theme = this.theme
  // Only four settings flags are needed for sizing; the hover renderer is left out.
  val (hoverWidgetsEnabled, lineNumbersEnabled, lineStatusEnabled, hasFoldings) = memo(EditorGutterGutterLayoutClosure(editorDataState))
  val gutterTextSpec = editorTextSpec()
  val fontMetrics = resolveFontMetrics(gutterTextSpec.fontSpec)

  val editorData = editorDataState.value
  return editorData.meta[GutterLayout] ?: with(density) {
    // Without an extender, the extension column takes no width.
    val extensionWidth = if (extender != null) extender.extensionWidth.roundToPx().toDp() else 0.dp
    val lineStatusColumnWidth = if (lineStatusEnabled) {
      lineStatusWidth.roundToPx().toDp()
    }
    else {
      0.dp
    }
    // lineNumberColumnWidth also prefers a meta GutterLayout, but that branch is already excluded
    // here by the outer elvis.
    val lineNumberWidth = lineNumberColumnWidth(editorData = editorData,
                                                lineNumbersEnabled = lineNumbersEnabled,
                                                hoverWidgetsEnabled = hoverWidgetsEnabled,
                                                fontMetrics = fontMetrics,
                                                iconSize = theme[ThemeKeys.iconSize]).roundToPx().toDp()
    val widgetWidth = widgetColumnWidth(editorData.gutterWidgets).roundToPx().toDp()
    val foldingsColumnWidth = foldingsWidth(hasFoldings)
    GutterLayout(gutterSide,
                 extensionWidth,
                 lineStatusColumnWidth,
                 lineNumberWidth,
                 widgetWidth,
                 foldingsColumnWidth.roundToPx().toDp())
  }
}

/**
 * Hover widgets are enabled when breakpoints are supported or the meta has a GutterHoverWidget.
 * Line numbers are on unless the setting is RenderLineNumbers.Off, so unset means on, and line
 * status is on unless explicitly false. The renderer prefers the meta widget and falls back to
 * BreakpointHoverRenderer only when breakpoints are supported. For example, with no meta widget
 * and supported breakpoints, hover is enabled and BreakpointHoverRenderer is chosen.
 */
internal fun editorViewSettings(editorData: EditorData): EditorViewSettings =
  editorData.let {
    // `or` is not short-circuiting, so breakpointsSupported runs here even when a
    // GutterHoverWidget exists, and it runs again for the renderer below.
    EditorViewSettings(breakpointsSupported(it) or (it.meta[GutterHoverWidget] != null),
                       it.settings[EditorRenderingSettingsKeys.lineNumbers.toEditorSettingsKey()] != RenderLineNumbers.Off,
                       it.settings[EditorRenderingSettingsKeys.showLineStatus.toEditorSettingsKey()] != false,
                       hasFoldings(it),
                       it.meta[GutterHoverWidget] ?: (if (breakpointsSupported(it)) BreakpointHoverRenderer else null))
  }

/**
 * Values that depend only on settings and theme (view flags, text style, outer font metrics, hover
 * state) are read outside the boundary. Values that change with edits (caret line, text lines,
 * breakpoints, line height) are read inside it from the current editorDataState value. Both groups
 * are handed to the CullingLayout closure, which shares the painter storage with the drawBehind
 * modifier.
 */
@Composable
fun NoriaContext.EditorGutter(editorDataState: State<EditorData>,
                              layout: GutterLayout,
                              focusState: ClosureContext.() -> FocusState?,
                              extender: GutterExtender?,
                              modifier: Modifier = Modifier) {
  val (hoverWidgetsEnabled,
    lineNumbersEnabled,
    lineStatusEnabled,
    hasFoldings,
    hoverRenderer) = memo {
    editorViewSettings(editorDataState.value)
  }
  val gutterSide = layout.side
  val gutterTextSpec = editorTextSpec()
  val gutterTextStyle = composeStyle(textSpec = gutterTextSpec,
                                     theme = theme,
                                     fontResources = LocalFontResources.current,
                                     fontRasterizationSettings = LocalFontRasterizationSettings.current)
  val fontMetrics = resolveFontMetrics(gutterTextSpec.fontSpec)
  // Font ascent is negative (above the baseline), so negating it and rounding up gives the
  // whole-pixel distance from a line's top to its digit baseline; for example, ascent -11.3 gives
  // 12.
  val digitBaseline = (-fontMetrics.metrics.ascent).ceil()
  // Holds the hovered line number, or null when no line is hovered; it is shared with both the
  // pointer handler and the layout closure.
  val hoveredLineNumber = remember { mutableStateOf<Long?>(null) }
  val hasExtension = layout.extensionWidth > 0.dp

  boundary {
    val editorData = editorDataState.value
    // This shadows the outer fontMetrics; inside the boundary, this memoized value supplies the
    // line height.
    val fontMetrics = memo(EditorGutterEditorGutterFontMetricsClosure2x1(editorData))
    val editorFileAddress = editorData.meta[FileAddressEditorDataKey]
    // Keyed on hover enablement and the file address, so breakpoints are looked up again only when
    // either one changes.
    val breakpointsMap = memo(EditorGutterEditorGutterBreakpointsMapClosure2x1(hoverWidgetsEnabled, editorFileAddress))

    val textLines = editorData.text.view().textLines(true)
    // The line that contains the primary caret's offset; drawGutterBackground compares each
    // visible line against it for highlighting.
    val caretLine = textLines.offsetToLineNumber(editorData.mainCaret.primaryCaret.offset)
    // Only an explicit false turns off the current-line highlight.
    val paintCurrentLine = editorData.meta[PaintCurrentLine] != false
    // Whole-pixel line height as a Float, shared by pointer handling and drawing so hit-testing
    // and painting use the same row size.
    val lineHeight = density.run { fontMetrics.effectiveLineHeight.roundToPx().toFloat() }
    // Draw function storage, passed both to drawBehind and to the layout closure.
    val painter = storage<((DrawScope) -> Unit)?>()
    // Keying pointerInput on linesLayout restarts the input handler whenever the lines layout
    // changes.
    val gutterModifier = modifier
      .pointerInput(editorData.linesLayout, EditorGutterEditorGutterClosure2x1(lineHeight, editorData, hoveredLineNumber, textLines))
      .drawBehind(EditorGutterEditorGutterClosure2x2(painter))
    composable { CullingLayout(gutterModifier,
                  EditorGutterEditorGutterClosure2x3(layout,
                                                     editorData,
                                                     fontMetrics,
                                                     gutterTextStyle,
                                                     paintCurrentLine,
                                                     extender,
                                                     lineStatusEnabled,
                                                     textLines,
                                                     hasFoldings,
                                                     digitBaseline,
                                                     hasExtension,
                                                     breakpointsMap,
                                                     gutterSide,
                                                     editorDataState,
                                                     hoverRenderer,
                                                     lineHeight,
                                                     hoverWidgetsEnabled,
                                                     hoveredLineNumber,
                                                     painter,
                                                     caretLine,
                                                     focusState,
                                                     lineNumbersEnabled)) }
  }
}

/**
 * Visits the visible lines in order, translating to each line's top. For each line it draws the
 * current-line highlight, then the full-line attribute background, then the line number, then the
 * attribute border, so numbers and borders sit above the fills. previousLineNumber and
 * nextLineNumber say whether neighbouring visual lines belong to the same logical line, which
 * decides corner rounding and whether a number is drawn.
 */
internal fun DrawScope.drawGutterBackground(
  visibleLines: List<Pair<Line, FullLineAttribute?>>,
  digitTextLines: Map<Char, TextLayoutResult>,
  fontMetrics: MonospacedFontMetrics,
  textLines: TextLines,
  caretLine: Long,
  paintCurrentLine: Boolean,
  focusState: ClosureContext.() -> FocusState?,
  focusedCurrentLineBackgroundColor: Color,
  defaultCurrentLineBackgroundColor: Color,
  widthAsFloat: Float,
  lineHeight: Float,
  replacedLineNumbers: List<Long>,
  lineNumbersEnabled: Boolean,
  lineNumberColumnLeftAsFloat: Float,
  layout: GutterLayout,
  gutterSide: GutterSide,
  selectedLineNumberColor: Color,
  defaultLineNumberColor: Color,
  lineNumberRenderer: LineNumberRenderer,
) {
  // Without this check, visibleLines[0] below would throw on an empty list.
  if (visibleLines.isEmpty()) return
  var visibleLineNumber = 0
  var previousLineNumber: Long? = null
  var visibleLinePair = visibleLines[visibleLineNumber]
  // The loop ends only through the return once the last visible line has been drawn.
  while (true) {
    val (visibleLine, fullLineAttribute) = visibleLinePair
    // lineTop is in line units; toHeight scales it by effectiveLineHeight, and the result is
    // rounded to whole pixels.
    translate(top = visibleLine.lineTop.toHeight(fontMetrics.effectiveLineHeight).roundToPx().toFloat()) {
      val textLine = textLines.atCharOffset(visibleLine.from)
      val lineNumber = textLine.lineNumber
      // The last visual line has no successor, so nextLineNumber is null and its bottom corners
      // are always rounded.
      val nextLineNumber = if (visibleLineNumber < visibleLines.lastIndex) {
        textLines.offsetToLineNumber(visibleLines[visibleLineNumber + 1].first.from)
      }
      else {
        null
      }
      val isLastLine = textLine.isLastLine
      val interlineHeightAbove = visibleLine.interlineHeightAbove.toHeight(fontMetrics.effectiveLineHeight).roundToPx().toFloat()
      val interlineHeightBelow = visibleLine.interlineHeightBelow.toHeight(fontMetrics.effectiveLineHeight).roundToPx().toFloat()
      val lineHighlighted = caretLine == lineNumber && paintCurrentLine
      // On the Left side the background starts after a 6 dp margin plus the extension width; the
      // Right side starts at 0. For example, at density 1 with width 60 and extension 10, offset
      // is 16 and backgroundWidth is 44.
      val offset = if (gutterSide == GutterSide.Left) 6.dp.toPx() + layout.extensionWidth.toPx() else 0f
      val backgroundWidth = widthAsFloat - 6.dp.toPx() - layout.extensionWidth.toPx()
      // The row rectangle starts below the interline gap above and is exactly one line high.
      val rect = Rect(Offset(offset, interlineHeightAbove), Size(backgroundWidth, lineHeight))

      if (lineNumber == caretLine && paintCurrentLine) {
        // A null focus state counts as unfocused and gets the default color.
        val currentLineBackgroundColor = if (focusState(object : ClosureContext {})?.isFocused == true) focusedCurrentLineBackgroundColor else defaultCurrentLineBackgroundColor
        drawIntoCanvas { canvas ->
          // corners stay square where the highlight continues into the previous or next visual line of the same line
          val top = if (!(interlineHeightAbove > 0f) && previousLineNumber == lineNumber) 0f else 4.dp.toPx()
          val bottom = if (!(interlineHeightBelow > 0f) && nextLineNumber == lineNumber) 0f else 4.dp.toPx()
          when (gutterSide) {
            GutterSide.Left -> canvas.drawRRect(rect, currentLineBackgroundColor, top, 0f, 0f, bottom)
            GutterSide.Right -> canvas.drawRRect(rect, currentLineBackgroundColor, 0f, top, bottom, 0f)
          }
        }
      }

      if (fullLineAttribute != null) {
        val (textAttributes, textRange) = fullLineAttribute
        if (textAttributes.backgroundColor != null) {
          // A range starts on this visual line only if it begins exactly at the line's first
          // offset.
          val isFirstLineOfRange = textRange.start == visibleLine.from
          // When the next line is an empty last line of the text, this line is not treated as the
          // range's end, so the fill keeps going into the gap below.
          val isLastLineOfRange = textRange.end <= visibleLine.to &&
                                  textLine.next()?.run { isLastLine && isEmpty() } != true
          // Fills the interline gap above so the fill joins the previous line's background without
          // a break.
          if (!isFirstLineOfRange) {
            drawRect(textAttributes.backgroundColor!!, Offset(offset, 0f), Size(backgroundWidth, interlineHeightAbove))
          }
          drawIntoCanvas { canvas ->
            val top = if (isFirstLineOfRange) 4.dp.toPx() else 0f
            val bottom = if (isLastLineOfRange) 4.dp.toPx() else 0f
            when (gutterSide) {
              GutterSide.Left -> canvas.drawRRect(rect, textAttributes.backgroundColor!!, top, 0f, 0f, bottom)
              GutterSide.Right -> canvas.drawRRect(rect, textAttributes.backgroundColor!!, 0f, top, bottom, 0f)
            }
          }
          // Fills the gap below so the fill runs on into the next line.
          if (!isLastLineOfRange) {
            drawRect(textAttributes.backgroundColor!!,
                     Offset(offset, interlineHeightAbove + lineHeight),
                     Size(backgroundWidth, interlineHeightBelow))
          }
        }
      }

      // a wrapped line gets its number only on its first visual line
      if (previousLineNumber != lineNumber && lineNumber !in replacedLineNumbers && lineNumbersEnabled) {
        // The string may depend on both the line number and the caret line, and it must use only
        // characters shaped by shapeDigits.
        drawLineNumber(lineNumberRenderer.getLineNumberString(lineNumber, caretLine),
                       lineNumberColumnLeftAsFloat,
                       interlineHeightAbove,
                       layout.lineNumberColumnWidth.roundToPx().toFloat(),
                       gutterSide,
                       if (lineHighlighted) selectedLineNumberColor else defaultLineNumberColor,
                       digitTextLines)
      }

      if (fullLineAttribute != null) {
        val (textAttributes, textRange) = fullLineAttribute
        val border = textAttributes.decoration?.borderColor
        if (border != null) {
          val isFirstLineOfRange = textRange.start == visibleLine.from
          // The border test differs from the fill test: the range must end before this line ends,
          // or end exactly at its end on the text's last line.
          val isLastLineOfRange = textRange.end < visibleLine.to || textRange.end == visibleLine.to && isLastLine
          val lineThickness = 1f
          if (isFirstLineOfRange) {
            // For a one-line range the top border sits just below the interline gap above;
            // otherwise it sits at the very top, above that gap.
            val y = if (isLastLineOfRange) interlineHeightAbove else 0f
            drawRect(border, Offset(0f, y), Size(widthAsFloat, lineThickness))
          }
          if (isLastLineOfRange) {
            // The border is drawn one thickness above y, so it stays inside the row; a range that
            // both starts and ends here uses the row's bottom under the gap above.
            val y = if (isFirstLineOfRange) interlineHeightAbove + lineHeight else lineHeight
            drawRect(border, Offset(0f, y - lineThickness), Size(widthAsFloat, lineThickness))
          }
        }
      }
      // Updated inside the translate block so the next visual line can tell whether it continues
      // the same logical line.
      previousLineNumber = lineNumber
    }
    if (visibleLineNumber >= visibleLines.lastIndex) return
    visibleLineNumber++
    visibleLinePair = visibleLines[visibleLineNumber]
  }
}

/**
 * True if either end of the range lies in the line; a range that spans the whole line without an
 * end inside it, such as 0..100 against a line at 10..20, gives false.
 */
fun LongRange.startsOrEndsInLine(line: Line): Boolean =
  line.contains(first) || line.contains(last)

/**
 * Uses the meta layout's width when present. Otherwise it takes the digit count, multiplies it by
 * the monospaced symbol width in pixels, takes the larger of that and the icon size (when hover
 * widgets are on), and never goes below 24 dp. For example, 12345 lines with 8 px symbols at
 * density 1 gives 40 dp, and 50 lines is raised to 3 digits, giving 24 dp.
 */
private fun Density.lineNumberColumnWidth(
  editorData: EditorData,
  lineNumbersEnabled: Boolean,
  hoverWidgetsEnabled: Boolean,
  fontMetrics: ExtendedFontMetrics,
  iconSize: Dp,
): Dp =
  editorData.meta[GutterLayout]?.lineNumberColumnWidth ?: run {
    // `?:` binds looser than the call, so the minimum of 3 applies only to the computed count; a
    // meta override is used exactly as given.
    val maxLineNumberDigitCount = editorData.meta[GutterMaxLineNumberDigitCount]
                                  ?: maxLineNumberDigitCount(editorData.text).coerceAtLeast(3)
    val hoverWidgetWidth = if (hoverWidgetsEnabled) iconSize else 0.dp
    val lineNumberWidth = if (lineNumbersEnabled) (fontMetrics.symbolWidth * maxLineNumberDigitCount).toDp() else 0.dp
    max(lineNumberWidth, hoverWidgetWidth).coerceAtLeast(24.dp)
  }

/**
 * Counts the decimal digits of the line count; for example, 999 lines gives 3 and 1000 gives 4.
 */
private fun maxLineNumberDigitCount(text: Text): Int =
  text.lineCount.toLong().toString().length

/**
 * Measures and places only the first child. In replace mode the widget goes inside the line number
 * column, and the reported width is just that column. Otherwise the widget is exactly
 * widgetColumnWidth wide, placed after the line number column, and the reported width is both
 * columns together. The widget is centred vertically within maxWidgetHeight.
 */
@Composable
internal fun NoriaContext.GutterWidgetLayout(
  side: GutterSide,
  widgetColumnWidth: Int,
  maxWidgetHeight: Int,
  lineNumberColumnWidth: Int,
  replaceLineNumber: Boolean,
  modifier: Modifier = Modifier,
  content: NoriaContext.() -> Unit,
) {
  // The measure policy is rebuilt only when one of these four values changes.
  val policy = remember(widgetColumnWidth, maxWidgetHeight, lineNumberColumnWidth, replaceLineNumber) {
    EditorGutterSamAndroidxComposeUiLayoutMeasurePolicyClosure0 { measurables, constraints ->
      val newConstraints = Constraints(if (replaceLineNumber) 0 else widgetColumnWidth,
                                       if (replaceLineNumber) lineNumberColumnWidth else widgetColumnWidth,
                                       0,
                                       maxWidgetHeight)
      // first() throws when content emits no child, so content must emit at least one.
      val placeable = measurables.first().measure(newConstraints)
      val preferredWidth = lineNumberColumnWidth + if (replaceLineNumber) 0 else widgetColumnWidth
      val x = if (replaceLineNumber) {
        when (side) {
          GutterSide.Left -> (lineNumberColumnWidth - placeable.width).coerceAtLeast(0)
          GutterSide.Right -> 0
        }
      }
      else {
        when (side) {
          // Right-aligns the widget within the widget column; for example, with a 30 px line
          // number column, a 16 px widget column and a 12 px widget, x is 34.
          GutterSide.Left -> lineNumberColumnWidth + (widgetColumnWidth - placeable.width).coerceAtLeast(0)
          GutterSide.Right -> 0
        }
      }
      // Integer division centres the widget, rounding down; for example, a 20 px slot and a 13 px
      // widget give y 3.
      val y = ((maxWidgetHeight - placeable.height) / 2).coerceAtLeast(0)
      // The reported size is clamped to the incoming constraints, so the parent can still shrink
      // it.
      layout(constraints.constrainWidth(preferredWidth),
             constraints.constrainHeight(maxWidgetHeight),
             placementBlock = EditorGutterGutterWidgetLayoutClosure1x1x1(placeable, x, y))
    }
  }
  Layout({ noriaContext().content() }, modifier, policy)
}

/**
 * Pads an item down to the line's text row, below any interline content above it, scaling line
 * units by lineHeight.
 */
fun Modifier.gutterItemPosition(line: Line, lineHeight: Dp): Modifier =
  padding(top = (line.lineTop + line.interlineHeightAbove).toHeight(lineHeight))

/**
 * Attaches the action context collector first, then the hover renderer's modifier for this line,
 * then a hand pointer icon.
 */
internal fun Modifier.lineNumberGutterWidget(
  lineNumber: Long,
  gutterHoverRenderer: GutterHoverWidget,
  actionContextCollector: ActionContextCollector,
): Modifier =
  this.actionContextCollector(actionContextCollector).let {
    with(gutterHoverRenderer) {
      it.modifier(lineNumber, actionContextCollector)
    }.pointerHoverIcon(PointerIcon.Hand)
  }

@Composable
internal fun NoriaContext.HoveredWidgetIcon(gutterHoverRenderer: GutterHoverWidget, iconSize: DpSize) {
  // Tints the renderer's hover icon with the theme's red icon background at 30% alpha.
  Icon(gutterHoverRenderer.hoverWidgetIcon,
       iconSize,
       colors = mapOf("icon" to theme[ThemeKeys.iconBackgroundRed].applyAlpha(0.3f)))
}

/**
 * Measures the first child within the line number column width and one line height, right-aligns
 * it, and shifts it down by topHalfLeading. It reports the column width by the line height,
 * clamped to the incoming constraints.
 */
@Composable
internal fun NoriaContext.GutterLineNumberWidgetLayout(
  lineNumberColumnWidth: Int,
  lineHeight: Int,
  topHalfLeading: Int,
  modifier: Modifier = Modifier,
  content: NoriaContext.() -> Unit,
) {
  val policy = remember(lineNumberColumnWidth, lineHeight, topHalfLeading) {
    EditorGutterSamAndroidxComposeUiLayoutMeasurePolicyClosure0 { measurables, constraints ->
      val widgetConstraints = Constraints(0, lineNumberColumnWidth, 0, lineHeight)
      val widgetPlaceable = measurables.first().measure(widgetConstraints)
      // align the widget to the right edge of the line number column
      val x = (lineNumberColumnWidth - widgetPlaceable.width).coerceAtLeast(0)
      layout(constraints.constrainWidth(lineNumberColumnWidth),
             constraints.constrainHeight(lineHeight),
             placementBlock = EditorGutterGutterLineNumberWidgetLayoutClosure1x1x1(widgetPlaceable, x, topHalfLeading))
    }
  }
  Layout({ noriaContext().content() }, modifier, policy)
}

@Composable
internal fun NoriaContext.BreakpointIcon(
  gutterHoverRenderer: GutterHoverWidget,
  lineNumber: Long,
  lineBreakpoints: Collection<EditorBreakpoint>,
  iconSize: DpSize,
) {
  // Any active breakpoint on the line shows the renderer's icon; a line whose breakpoints are all
  // inactive shows the inactive icon.
  val hasEnabledBreakpoint = lineBreakpoints.any { it.active }
  // The menu opens only on a non-left click; each action gets the line number as an Int, and
  // listOfNotNull drops any item that comes back null.
  withMenu({ actionContext ->
             val actionContextWithLineNumber = actionContext.put(DebugDataKeys.lineNumber, lineNumber.toInt())
             listOfNotNull(
               actionMenuItem(DebugActionIds.DeleteBreakpoint.id, actionContextWithLineNumber),
               actionMenuItem(DebugActionIds.ToggleBreakpointEnabled.id, actionContextWithLineNumber),
               MenuItem.Separator,
               actionMenuItem(DebugActionIds.OpenBreakpointsSettings.id, actionContextWithLineNumber, "View All Breakpoints"),
             )
           }, showOnLeftClick = false) {
    val iconKey = if (hasEnabledBreakpoint) gutterHoverRenderer.hoverWidgetIcon else IconKeys.Breakpoints.breakpointInactive
    Icon(iconKey, iconSize)
  }
}

@Composable
internal fun NoriaContext.GutterWidget(editorDataCell: State<EditorData>, offset: Long, widget: GutterWidget) {
  boundary {
    with(editorDataCell.value) {
      gutterWidgetRenderer.invoke(this@boundary, widget, offset, meta)
    }
  }
}

/**
 * Suspends across pointer events on the given pass until one yields a hover change, and returns
 * that event's type together with the mouse change.
 */
internal suspend fun AwaitPointerEventScope.awaitHoverChange(
  requireUnconsumed: Boolean = true,
  pass: PointerEventPass = PointerEventPass.Main,
): Pair<PointerEventType, PointerInputChange> {
  while (true) {
    val eventTypeAndChange = awaitPointerEvent(pass).hoverChangeOrNull(requireUnconsumed)
    if (eventTypeAndChange != null) return eventTypeAndChange
  }
}

/**
 * Returns the first mouse change (unconsumed, when required) with the event type, or null while a
 * button is held, or when the event has no matching mouse change, such as touch-only input.
 */
private fun PointerEvent.hoverChangeOrNull(requireUnconsumed: Boolean): Pair<PointerEventType, PointerInputChange>? {
  // hovering only: ignore events while a button is pressed, except for leaving the component
  if (!buttons.areAnyPressed || type == PointerEventType.Exit) {
    val change = changes.firstOrNull {
      it.type == PointerType.Mouse && (!requireUnconsumed || !it.isConsumed)
    }
    return change?.let { type to it }
  }
  return null
}

/**
 * Scales the line's total height and its interline gaps above and below from line units into dp.
 */
internal fun Line.toLineMetrics(lineHeight: Dp): LineMetrics =
  LineMetrics(totalHeight.toHeight(lineHeight),
              interlineHeightAbove.toHeight(lineHeight),
              interlineHeightBelow.toHeight(lineHeight))

/**
 * Queries the interlines overlapping the line's offset range and hands them, with the folds and
 * the last-line flag, to getInterlinesAboveLine.
 */
private fun IntervalsQuery<Long, Interline>.interlinesAboveLine(
  line: Line,
  folds: Sequence<Interval<*, Fold>>,
  isLastLine: Boolean,
): Sequence<Pair<Any, Interline>> {
  val interlines = query(line.from, line.to)
  return getInterlinesAboveLine(interlines, folds, line, isLastLine)
}
