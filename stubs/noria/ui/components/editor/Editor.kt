// Stand-in for noria.ui.components.editor's editor widget: draws the lines in view of an EditorData (text, current
// line, selections, markup colours, carets), takes the focus, and turns keys, clicks and drags into edits and caret
// moves through the EditorModel.
package noria.ui.components.editor

import andel.editor.Caret
import andel.editor.MultiCaret
import andel.editor.MutableEditor
import andel.editor.deleteBackward
import andel.editor.deleteForward
import andel.editor.edit
import andel.editor.insertAtAllCarets
import andel.editor.moveCarets
import andel.editor.moveCaretsByWord
import andel.editor.moveCaretsLeft
import andel.editor.moveCaretsRight
import andel.editor.moveCaretsToLineEnd
import andel.editor.moveCaretsToLineStart
import andel.editor.moveCaretsToTextEnd
import andel.editor.moveCaretsToTextStart
import andel.editor.moveCaretsVertically
import andel.editor.redo
import andel.editor.replaceAtCarets
import andel.editor.selectAll
import andel.editor.setCaret
import andel.editor.setSelection
import andel.editor.undo
import andel.editor.undoable
import andel.intervals.Intervals
import andel.intervals.IntervalsQuery
import andel.lines.Line
import andel.lines.LinesLayout
import andel.lines.layoutLines
import andel.text.Text
import andel.text.TextRange
import andel.text.textLines
import andel.text.replaceOperation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.utf16CodePoint
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.isPrimaryPressed
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.isShiftPressed
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import fleet.compose.foundation.FocusDataReader
import fleet.compose.foundation.contextActions
import fleet.compose.foundation.focusDataReader
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.TextAttributes
import fleet.util.openmap.BoundedOpenMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import noria.impl.effectCoroutineContextCompositionLocal
import noria.NoriaContext
import noria.currentBindings
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.ActionPresentation
import noria.model.Propagate
import noria.model.CommonDataKeys
import noria.model.CommonTrigger
import noria.model.EditorScheme
import noria.model.components.editor.MarkupData
import noria.model.performFirstAction
import noria.noriaContext
import noria.scope
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt

/** Room left of the text, between the gutter and the first column. */
private val textLeftPadding: Dp = 4.dp

/** Room right of the longest line. */
private val textRightPadding: Dp = 32.dp

/**
 * The editor widget: the text of [editorData] line by line through its lines layout, in the editor font, with the
 * current line, selections, markup colours and carets; it takes the focus through [modifier]'s focus requesters or a
 * click. Keys, clicks and drags edit the text and move the carets through [editorModel].
 *
 * Its height is the height of its lines layout, the whole text or the part of a long one laid out (it is meant to
 * sit in a vertical scroll core, which measures it without a height bound); it draws only the lines on screen. A caret move scrolls the caret into
 * view through Compose's bring-into-view, which the scroll cores around answer. With soft wrap on, the lines are
 * laid out again for the editor's width through [EditorData.cacheResizer].
 */
@Composable
fun NoriaContext.Editor(
  editorData: EditorData,
  editorModel: EditorModel,
  modifier: Modifier = Modifier,
  editorId: EditorID = 0,
  inputMethodHandler: InputMethodHandler? = null,
) {
  val ctx = noriaContext()
  val density = LocalDensity.current
  val fontFamilyResolver = LocalFontFamilyResolver.current
  val spec = ctx.editorTextSpec()
  val metrics = if (editorData.meta.contains(AlignSymbolsByGrid)) monospacedFontMetrics(spec, density, fontFamilyResolver, true)
  else monospacedFontMetrics(spec, density, fontFamilyResolver, false)
  val theme = editorData.theme
  val textColor = theme[EditorScheme.text].foregroundColor ?: theme[ThemeKeys.textPrimary]
  val style = remember(spec, textColor) { editorTextStyle(spec, textColor) }
  val textMeasurer = rememberTextMeasurer(cacheSize = 512)
  val text = editorData.text
  val layout = remember(editorData.linesLayout, text) { consistentLayout(editorData.linesLayout, text) }
  val headerHeight = remember { FloatArray(1) }
  val geometry = EditorGeometry(
    text = text,
    layout = layout,
    lineHeightPx = with(density) { metrics.effectiveLineHeight.toPx() },
    topLeadingPx = with(density) { metrics.topHalfLeading.toPx() },
    charWidthPx = with(density) { metrics.charWidth.dp.toPx() },
    leftPx = with(density) { textLeftPadding.toPx() },
    tabWidth = spec.tabWidth,
    header = headerHeight,
  )
  val currentData by rememberUpdatedState(editorData)
  val currentGeometry by rememberUpdatedState(geometry)
  val currentModel by rememberUpdatedState(editorModel)
  val currentImh by rememberUpdatedState(inputMethodHandler)

  var focused by remember { mutableStateOf(false) }
  var visibleTop by remember { mutableStateOf(0f) }
  var visibleBottom by remember { mutableStateOf(2000f) }
  var widthPx by remember { mutableStateOf(0) }
  val focusRequester = remember { FocusRequester() }
  val bringIntoView = remember { BringIntoViewRequester() }
  val nodeRef = remember { FocusDataReader() }

  // caret styles and blinking
  val styles = listOf(editorData.mainCaret to true) + editorData.auxCarets.map { it to false }
  val caretStyles = styles.mapIndexed { i, (multiCaret, _) ->
    ctx.scope(i) { editorData.caretStyle(this, multiCaret, focused) }
  }
  val primary = editorData.mainCaret.primaryCaret
  var blinkOn by remember { mutableStateOf(true) }
  val blinks = caretStyles.firstOrNull()?.blinks == true && focused
  LaunchedEffect(blinks, primary.offset, text) {
    blinkOn = true
    if (blinks) {
      while (true) {
        delay(530)
        blinkOn = !blinkOn
      }
    }
  }

  // the caret in view after it moved
  LaunchedEffect(primary.offset, layout.whole ?: layout) {
    val rect = geometry.caretRect(primary.offset) ?: return@LaunchedEffect
    bringIntoView.bringIntoView(rect.inflate(geometry.lineHeightPx / 2))
  }

  // soft wrap: the lines laid out for the width of the editor
  val resizer = editorData.cacheResizer
  val bindings = currentBindings()
  val wrapWidth: Dp = if (editorData.softWrapEnabled && widthPx > 0) {
    val scrollbarArea = editorData.meta[VerticalScrollbarAreaWidthKey] ?: (textRightPadding / 2)
    with(density) { (widthPx - geometry.leftPx).toDp() - scrollbarArea }.coerceAtLeast(metrics.charWidth.dp * 8)
  }
  else Dp.Infinity
  val effectContext = effectCoroutineContextCompositionLocal.current
  LaunchedEffect(resizer, wrapWidth, metrics) {
    if (resizer == null) return@LaunchedEffect
    try {
      withContext(effectContext) { resizer.resize(wrapWidth, density, bindings, metrics) }
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: Throwable) {
      editorLogger.warning("soft wrap: the lines could not be laid out again: $e")
    }
  }

  val maxColumns = remember(text, spec.tabWidth) { maxColumns(text, spec.tabWidth) }
  val paintCurrentLine = editorData.meta[PaintCurrentLine] != false
  val currentLineColor = theme[if (focused) ThemeKeys.editorCurrentLineBackgroundFocused else ThemeKeys.editorCurrentLineBackgroundDefault]
  val selectionColor = theme[if (focused) ThemeKeys.editorSelectionBackground else ThemeKeys.editorSelectionBackgroundUnfocused]
  val markupStyles = remember(theme) { HashMap<MarkupData, TextAttributes>() }
  val bottomPaddingPx = with(density) { (editorData.meta[EditorBottomPaddingKey] ?: 0.dp).toPx() }
  val viewportObserver = editorData.meta[EditorViewportObserverKey]
  val viewportState = editorData.meta[EditorViewportStateKey]

  val drawModifier = Modifier.drawBehindEditor { scope ->
    val g = currentGeometry
    val top = visibleTop - (visibleBottom - visibleTop)
    val bottom = visibleBottom + (visibleBottom - visibleTop)
    val lines = g.linesBetween(top, bottom)
    val caretLineNumber = g.lines.offsetToLineNumber(primary.offset)
    for (line in lines) {
      val rowTop = g.rowTop(line)
      if (paintCurrentLine && g.lines.offsetToLineNumber(line.from) == caretLineNumber) {
        scope.drawRect(currentLineColor, Offset(0f, rowTop), Size(scope.size.width, g.lineHeightPx))
      }
    }
    val row = RowText(g, line = null)
    for (line in lines) {
      val rowTop = g.rowTop(line)
      row.reset(line)
      // markup backgrounds
      val markup = editorData.markup.query(line.from, line.textEnd).toList()
      for (interval in markup) {
        val attrs = markupStyles.getOrPut(interval.data) { theme[interval.data.attributesKey()] }
        val background = attrs.backgroundColor ?: continue
        val from = maxOf(interval.from, line.from)
        val to = minOf(interval.to, line.textEnd)
        if (to <= from) continue
        val x1 = g.x(row.column(from))
        val x2 = g.x(row.column(to))
        scope.drawRect(background, Offset(x1, rowTop), Size(x2 - x1, g.lineHeightPx))
      }
      // selections
      for (multiCaret in listOf(editorData.mainCaret) + editorData.auxCarets) {
        for (caret in multiCaret.carets) {
          if (!caret.hasSelection()) continue
          val from = maxOf(caret.selectionStart, line.from)
          val to = minOf(caret.selectionEnd, line.textEnd)
          if (from > to || caret.selectionEnd < line.from || caret.selectionStart > line.textEnd) continue
          val x1 = g.x(row.column(from))
          var x2 = g.x(row.column(to))
          if (caret.selectionEnd > line.textEnd && line.endsTextLine && !line.isLastLine) x2 += g.charWidthPx / 2
          if (x2 > x1) scope.drawRect(selectionColor, Offset(x1, rowTop), Size(x2 - x1, g.lineHeightPx))
        }
      }
      // the text, coloured by the markup
      if (row.display.isNotEmpty()) {
        val annotated = AnnotatedString.Builder(row.display).apply {
          for (interval in markup) {
            val attrs = markupStyles.getOrPut(interval.data) { theme[interval.data.attributesKey()] }
            if (attrs.foregroundColor == null && !attrs.bold && !attrs.italic) continue
            val from = row.column(maxOf(interval.from, line.from))
            val to = row.column(minOf(interval.to, line.textEnd))
            if (to <= from) continue
            addStyle(SpanStyle(color = attrs.foregroundColor ?: Color.Unspecified,
                               fontWeight = if (attrs.bold) FontWeight.Bold else null,
                               fontStyle = if (attrs.italic) FontStyle.Italic else null), from, to)
          }
        }.toAnnotatedString()
        val measured = textMeasurer.measure(annotated, style, softWrap = false)
        scope.drawText(measured, topLeft = Offset(g.leftPx, rowTop + (g.lineHeightPx - measured.size.height) / 2f))
      }
    }
    // carets
    if (blinkOn || !blinks) {
      styles.forEachIndexed { i, (multiCaret, _) ->
        val caretStyle = caretStyles[i]
        for (caret in multiCaret.carets) {
          val rect = g.caretRect(caret.offset) ?: continue
          if (rect.bottom < top || rect.top > bottom) continue
          caretStyle.caretRenderer.draw(scope, rect.left, rect.top, g.charWidthPx, g.lineHeightPx, caretStyle.color)
        }
      }
    }
  }

  // the clipboard actions the editor offers to menus (its keys run them directly)
  val clipboardActions = remember {
    fun action(id: String, name: String, trigger: CommonTrigger, run: (EditorModel) -> Unit) =
      Action(ActionId(id), presentation = ActionPresentation(name), triggers = setOf(trigger)) { _ ->
        run(currentModel)
        Propagate.STOP
      }
    listOf(
      action("editor.cut", "Cut", CommonTrigger.Cut) { copy(it, cut = true) },
      action("editor.copy", "Copy", CommonTrigger.Copy) { copy(it, cut = false) },
      action("editor.paste", "Paste", CommonTrigger.Paste) { paste(it) },
    )
  }

  val keyModifier = Modifier.onKeyEvent { event ->
    handleKey(event, currentModel, currentData, currentGeometry, visibleBottom - visibleTop, currentImh)
  }

  val pointerModifier = Modifier.pointerInput(Unit) {
    var lastClickTime = 0L
    var lastClickOffset = -1L
    var clickCount = 0
    awaitPointerEventScope {
      while (true) {
        val event = awaitPointerEvent()
        if (event.type != PointerEventType.Press) continue
        val change = event.changes.firstOrNull() ?: continue
        val g = currentGeometry
        val offset = g.offsetAt(change.position)
        focusRequester.requestFocus()
        if (event.buttons.isSecondaryPressed) {
          change.consume()
          awaitPointerEvent(PointerEventPass.Final)
          focusRequester.requestFocus()
          val caret = currentData.mainCaret.primaryCaret
          val insideSelection = caret.hasSelection() && offset in caret.selectionStart..caret.selectionEnd
          if (!insideSelection) currentModel.mutate { setCaret(offset) }
          showContextMenu(nodeRef, change.position, density)
          continue
        }
        if (!event.buttons.isPrimaryPressed) continue
        change.consume()
        // the containers around may take the focus for themselves on this press (after us, on the way up):
        // take it back once they are done
        awaitPointerEvent(PointerEventPass.Final)
        focusRequester.requestFocus()
        val now = change.uptimeMillis
        clickCount = if (now - lastClickTime < 400 && offset == lastClickOffset) clickCount + 1 else 1
        lastClickTime = now
        lastClickOffset = offset
        val shift = event.keyboardModifiers.isShiftPressed
        when {
          clickCount == 2 -> {
            val (from, to) = wordAt(g.text, offset)
            currentModel.mutate { setSelection(from, to) }
          }
          clickCount >= 3 -> {
            val line = g.lines.atCharOffset(offset)
            val end = if (line.isLastLine) line.toChar else line.toChar + 1
            currentModel.mutate { setSelection(line.fromChar, end) }
          }
          else -> currentModel.mutate { setCaret(offset, select = shift) }
        }
        // drag: the selection follows the pointer
        var last = offset
        while (true) {
          val move = awaitPointerEvent()
          val c = move.changes.firstOrNull() ?: break
          if (!c.pressed) break
          if (move.type == PointerEventType.Move) {
            val o = currentGeometry.offsetAt(c.position)
            if (o != last) {
              last = o
              c.consume()
              currentModel.mutate { setCaret(o, select = true) }
            }
          }
        }
      }
    }
  }

  val measurePolicy = remember(geometry, maxColumns, editorData.softWrapEnabled, bottomPaddingPx) {
    androidx.compose.ui.layout.MeasurePolicy { measurables, constraints ->
      val contentWidth = (geometry.leftPx + maxColumns * geometry.charWidthPx + with(density) { textRightPadding.toPx() }).roundToInt()
      val width = when {
        editorData.softWrapEnabled -> if (constraints.hasBoundedWidth) constraints.maxWidth else constraints.minWidth
        constraints.hasBoundedWidth -> contentWidth.coerceIn(constraints.minWidth, constraints.maxWidth)
        else -> max(contentWidth, constraints.minWidth)
      }
      // the header (what the owner draws above the first line) first, the text below it
      val header = measurables.firstOrNull()?.measure(androidx.compose.ui.unit.Constraints(maxWidth = width))
      geometry.header[0] = (header?.height ?: 0).toFloat()
      val contentHeight = (geometry.topPx + geometry.layout.totalHeight.toRatio() * geometry.lineHeightPx + bottomPaddingPx).roundToInt()
      val height = if (constraints.hasBoundedHeight) contentHeight.coerceIn(constraints.minHeight, constraints.maxHeight)
      else max(contentHeight, constraints.minHeight)
      val placeables = measurables.drop(1).map { it.measure(androidx.compose.ui.unit.Constraints()) }
      layout(width, height) {
        header?.place(0, 0)
        placeables.forEach { it.place(0, 0) }
      }
    }
  }

  Layout(
    content = {
      Box {
        val headerContext = noriaContext()
        editorData.headerRenderer(headerContext, editorData.meta)
      }
      for (popup in editorData.popups) {
        val position = popup.point?.let { with(density) { IntOffset(it.x.roundToPx(), it.y.roundToPx()) } }
                       ?: popup.offset?.let { geometry.caretRect(it) }?.let { IntOffset(it.left.roundToInt(), it.bottom.roundToInt()) }
                       ?: IntOffset.Zero
        Popup(offset = position, onDismissRequest = popup.onDismiss, properties = PopupProperties(focusable = true)) {
          androidx.compose.runtime.CompositionLocalProvider(fleet.compose.theme.components.LocalMenuDismiss provides popup.onDismiss) {
            val popupContext = noriaContext()
            popup.content(popupContext)
          }
        }
      }
    },
    modifier = modifier
      .onFocusChanged { focused = it.isFocused }
      .contextActions(clipboardActions)
      .focusDataReader(nodeRef)
      .then(keyModifier)
      .focusRequester(focusRequester)
      .focusTarget()
      .bringIntoViewRequester(bringIntoView)
      .onGloballyPositioned { coords ->
        widthPx = coords.size.width
        val inWindow = coords.boundsInWindow()
        if (inWindow.isEmpty) return@onGloballyPositioned
        val topLeft = coords.windowToLocal(inWindow.topLeft)
        if (topLeft.y != visibleTop || topLeft.y + inWindow.height != visibleBottom) {
          visibleTop = topLeft.y
          visibleBottom = topLeft.y + inWindow.height
          val viewport = with(density) {
            EditorViewport(visibleTop.toDp(), visibleBottom.toDp(), inWindow.width.toDp(), metrics.effectiveLineHeight)
          }
          viewportObserver?.invoke(viewport)
          viewportState?.value = viewport
        }
      }
      .pointerHoverIcon(PointerIcon.Text)
      .then(pointerModifier)
      .then(drawModifier),
    measurePolicy = measurePolicy,
  )
}

private fun Modifier.drawBehindEditor(draw: (DrawScope) -> Unit): Modifier = drawBehind { draw(this) }

/** The lines layout of [text]: [layout] when it is the layout of this text, else the text laid out line by line. */
private fun consistentLayout(layout: LinesLayout, text: Text): LinesLayout {
  val whole = layout.whole ?: layout
  if (whole.lastLine.to == text.charCount && whole.firstLine.from == 0L) return layout
  val contiguous = layout.lines.zipWithNext().all { (a, b) -> a.to == b.from }
  if (!contiguous && layout.lines.all { it.to <= text.charCount }) return layout
  return layoutLines(text, IntervalsQuery.empty(), IntervalsQuery.empty()).linesLayout()
}

private fun maxColumns(text: Text, tabWidth: Int): Int {
  val s = text.view().string()
  var max = 0
  var col = 0
  for (c in s) {
    when (c) {
      '\n' -> {
        max = maxOf(max, col)
        col = 0
      }
      '\t' -> col += tabWidth - col % tabWidth
      else -> col++
    }
  }
  return maxOf(max, col)
}

/** The positions of the text on screen, in pixels from the editor's top left. */
internal class EditorGeometry(
  val text: Text,
  val layout: LinesLayout,
  val lineHeightPx: Float,
  val topLeadingPx: Float,
  val charWidthPx: Float,
  val leftPx: Float,
  val tabWidth: Int,
  /** The height of the header above the first line, set when the editor is measured. */
  val header: FloatArray = FloatArray(1),
) {
  val topPx: Float get() = header[0]

  val lines = text.view().textLines()

  fun rowTop(line: Line): Float = topPx + (line.lineTop + line.interlineHeightAbove).toRatio() * lineHeightPx

  fun x(column: Int): Float = leftPx + column * charWidthPx

  fun linesBetween(top: Float, bottom: Float): List<Line> =
    visibleLines(layout, Dp(maxOf(0f, top - topPx) / lineHeightPx), Dp(maxOf(0f, bottom - topPx) / lineHeightPx), Dp(1f)).toList()

  /** The cell of the caret at [offset]: its left edge, the top and bottom of its row. */
  fun caretRect(offset: Long): Rect? {
    if (offset < 0 || offset > text.charCount) return null
    val line = layout.line(offset)
    if (offset < line.from || offset > line.to) return null
    val row = RowText(this, line)
    val left = x(row.column(offset))
    val top = rowTop(line)
    return Rect(left, top, left + charWidthPx, top + lineHeightPx)
  }

  /** The text offset nearest to [position]. */
  fun offsetAt(position: Offset): Long {
    val height = andel.lines.LineBasedHeight.fromRatio(maxOf(0f, position.y - topPx) / lineHeightPx)
    val line = layout.line(height)
    val row = RowText(this, line)
    val column = ((position.x - leftPx) / charWidthPx).roundToInt().coerceAtLeast(0)
    return row.offset(column)
  }
}

/**
 * The characters shown on a visual line: its text with tabs turned into spaces and folded ranges into their
 * placeholders; [column] and [offset] go between text offsets and columns.
 */
internal class RowText(private val g: EditorGeometry, line: Line?) {
  var display: String = ""
    private set
  private var offsets: LongArray = LongArray(1)
  private var line: Line? = null

  init {
    if (line != null) reset(line)
  }

  fun reset(line: Line) {
    this.line = line
    val view = g.text.view()
    val end = minOf(line.textEnd, g.text.charCount)
    val sb = StringBuilder()
    val offs = ArrayList<Long>()
    var o = line.from
    val hidden = line.hiddenRanges.sortedBy { it.from }
    var h = 0
    // columns count from the start of the text line, so tabs line up on wrapped rows too
    var col = 0
    while (o < end) {
      val fold = hidden.getOrNull(h)
      if (fold != null && o >= fold.from) {
        for (c in fold.data.placeholder) {
          sb.append(c)
          offs.add(fold.from)
          col++
        }
        o = maxOf(o, fold.to)
        h++
        continue
      }
      val c = view.charAt(o)
      if (c == '\t') {
        val n = g.tabWidth - col % g.tabWidth
        repeat(n) {
          sb.append(' ')
          offs.add(o)
        }
        col += n
      }
      else {
        sb.append(c)
        offs.add(o)
        col++
      }
      o++
    }
    offs.add(end)
    display = sb.toString()
    offsets = offs.toLongArray()
  }

  /** The column of [offset] on this row. */
  fun column(offset: Long): Int {
    var lo = 0
    var hi = offsets.size - 1
    while (lo < hi) {
      val mid = (lo + hi) ushr 1
      if (offsets[mid] < offset) lo = mid + 1 else hi = mid
    }
    return lo
  }

  /** The text offset at [column] on this row (its end past the last column). */
  fun offset(column: Int): Long = offsets[column.coerceIn(0, offsets.size - 1)]
}

private fun wordAt(text: Text, offset: Long): Pair<Long, Long> {
  val s = text.view().string()
  val o = offset.toInt().coerceIn(0, s.length)
  fun isWord(c: Char) = c.isLetterOrDigit() || c == '_'
  var from = o
  var to = o
  if (o < s.length && isWord(s[o]) || o > 0 && isWord(s[o - 1])) {
    while (from > 0 && isWord(s[from - 1])) from--
    while (to < s.length && isWord(s[to])) to++
  }
  else if (o < s.length) to = o + 1
  return from.toLong() to to.toLong()
}

private fun showContextMenu(ref: FocusDataReader, position: Offset, density: androidx.compose.ui.unit.Density) {
  val context = ref.actionContext()
  val point = with(density) { DpOffset(position.x.toDp(), position.y.toDp()) }
  performFirstAction(context.plus(ActionContext(mapOf(CommonDataKeys.originPoint to point))), listOf(CommonTrigger.ShowContextMenu))
}


private val editorLogger = java.util.logging.Logger.getLogger("noria.ui.components.editor")

private val isMac: Boolean = System.getProperty("os.name").orEmpty().startsWith("Mac")

private fun handleKey(
  event: KeyEvent,
  model: EditorModel,
  data: EditorData,
  g: EditorGeometry,
  viewportHeight: Float,
  imh: InputMethodHandler?,
): Boolean {
  if (event.type != KeyEventType.KeyDown) return false
  val shift = event.isShiftPressed
  val primary = if (isMac) event.isMetaPressed else event.isCtrlPressed
  val wordMod = if (isMac) event.isAltPressed else event.isCtrlPressed
  val layout = g.layout
  val oneLine = model.editor.oneLine
  val pageLines = maxOf(1, floor(viewportHeight / g.lineHeightPx).toInt() - 1)
  when (event.key) {
    Key.DirectionLeft -> model.mutate { if (wordMod) moveCaretsByWord(false, shift) else moveCaretsLeft(shift) }
    Key.DirectionRight -> model.mutate { if (wordMod) moveCaretsByWord(true, shift) else moveCaretsRight(shift) }
    Key.DirectionUp -> if (primary) return false else model.mutate { moveCaretsVertically(-1, shift, layout) }
    Key.DirectionDown -> if (primary) return false else model.mutate { moveCaretsVertically(1, shift, layout) }
    Key.MoveHome -> model.mutate { if (primary) moveCaretsToTextStart(shift) else moveCaretsToLineStart(shift, layout) }
    Key.MoveEnd -> model.mutate { if (primary) moveCaretsToTextEnd(shift) else moveCaretsToLineEnd(shift, layout) }
    Key.PageUp -> if (primary) return false else model.mutate { moveCaretsVertically(-pageLines, shift, layout) }
    Key.PageDown -> if (primary) return false else model.mutate { moveCaretsVertically(pageLines, shift, layout) }
    Key.Backspace -> model.mutate { if (wordMod) deleteWord(false) else deleteBackward() }
    Key.Delete -> model.mutate { if (wordMod) deleteWord(true) else deleteForward() }
    Key.Enter, Key.NumPadEnter -> {
      if (oneLine || primary || event.isAltPressed) return false
      model.mutate { newLine() }
    }
    Key.Tab -> {
      if (primary || event.isAltPressed || oneLine) return false
      model.mutate { if (shift) unindent(g.tabWidth) else indent(g.tabWidth) }
    }
    Key.Escape -> {
      val carets = data.mainCaret
      if (carets.carets.size <= 1 && !carets.primaryCaret.hasSelection()) return false
      model.mutate { multiCaret = MultiCaret(Caret(multiCaret.primaryCaret.offset)) }
    }
    else -> {
      if (primary && !event.isAltPressed) {
        when (event.key) {
          Key.A -> if (shift) return false else model.mutate { selectAll() }
          Key.C -> copy(model, cut = false)
          Key.X -> copy(model, cut = true)
          Key.V -> paste(model)
          Key.Z -> model.mutate { if (shift) redo() else undo() }
          Key.Y -> if (isMac) return false else model.mutate { redo() }
          else -> return false
        }
        return true
      }
      if (event.isCtrlPressed || event.isMetaPressed || (!isMac && event.isAltPressed)) return false
      val code = event.utf16CodePoint
      if (code == 0 || code == 0xFFFF || Character.isISOControl(code)) return false
      val typed = String(Character.toChars(code))
      if (imh?.handleTyped(model, typed) == true) return true
      model.mutate { insertAtAllCarets(typed) }
    }
  }
  return true
}

/** Enter: a line break at each caret, the new line indented as the caret's line. */
private fun MutableEditor.newLine() {
  val text = document.text
  val lines = text.view().textLines()
  replaceAtCarets { caret ->
    val line = lines.atCharOffset(caret.selectionStart.coerceAtMost(caret.offset))
    val indent = line.text().takeWhile { it == ' ' || it == '\t' }
    val keep = indent.take((minOf(caret.offset, caret.selectionStart) - line.fromChar).toInt().coerceAtLeast(0))
    caret.selection to ("\n" + keep)
  }
}

private fun MutableEditor.indent(tabWidth: Int) {
  val carets = multiCaret.carets
  if (carets.any { it.hasSelection() && document.text.view().textLines().let { l -> l.offsetToLineNumber(it.selectionStart) != l.offsetToLineNumber(it.selectionEnd) } }) {
    shiftLines(tabWidth, indent = true)
    return
  }
  val lines = document.text.view().textLines()
  replaceAtCarets { caret ->
    val column = (caret.selectionStart - lines.atCharOffset(caret.selectionStart).fromChar).toInt()
    caret.selection to " ".repeat(tabWidth - column % tabWidth)
  }
}

private fun MutableEditor.unindent(tabWidth: Int) = shiftLines(tabWidth, indent = false)

/** Indents or unindents by [tabWidth] the lines that the carets and their selections touch. */
private fun MutableEditor.shiftLines(tabWidth: Int, indent: Boolean) {
  val lines = document.text.view().textLines()
  val lineNumbers = multiCaret.carets.flatMap { c ->
    val from = lines.offsetToLineNumber(c.selectionStart)
    var to = lines.offsetToLineNumber(c.selectionEnd)
    if (to > from && c.selectionEnd == lines.lineStart(to)) to--
    (from..to).toList()
  }.toSortedSet()
  undoable {
    for (n in lineNumbers.reversed()) {
      val start = lines.lineStart(n)
      val current = document.text.view()
      if (indent) {
        edit(current.replaceOperation(start, start, " ".repeat(tabWidth)))
      }
      else {
        var remove = 0L
        while (remove < tabWidth && start + remove < current.charCount && current.charAt(start + remove) == ' ') remove++
        if (remove == 0L && start < current.charCount && current.charAt(start) == '\t') remove = 1
        if (remove > 0) edit(current.replaceOperation(start, start + remove, ""))
      }
    }
  }
}


/** Deletes from each caret to the word boundary before or after it ([forward]). */
private fun MutableEditor.deleteWord(forward: Boolean) {
  val s = document.text.view().string()
  replaceAtCarets { caret ->
    if (caret.hasSelection()) return@replaceAtCarets caret.selection to ""
    var o = caret.offset.toInt()
    if (forward) {
      while (o < s.length && !s[o].isLetterOrDigit()) o++
      while (o < s.length && s[o].isLetterOrDigit()) o++
      if (o == caret.offset.toInt()) null else TextRange(caret.offset, o.toLong()) to ""
    }
    else {
      while (o > 0 && !s[o - 1].isLetterOrDigit()) o--
      while (o > 0 && s[o - 1].isLetterOrDigit()) o--
      if (o == caret.offset.toInt()) null else TextRange(o.toLong(), caret.offset) to ""
    }
  }
}

/** Copies the selections (the carets' lines when nothing is selected) to the system clipboard; [cut] deletes them. */
private fun copy(model: EditorModel, cut: Boolean) {
  val editor = model.editor
  val text = editor.document.text
  val lines = text.view().textLines()
  val carets = editor.multiCaret.carets
  val whole = carets.none { it.hasSelection() }
  val copied = if (whole) {
    carets.map { lines.atCharOffset(it.offset) }.distinctBy { it.lineNumber }.joinToString("") { line ->
      text.view().string(line.fromChar, line.toChar) + "\n"
    }
  }
  else carets.filter { it.hasSelection() }.joinToString("\n") { text.view().string(it.selectionStart, it.selectionEnd) }
  runCatching { Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(copied), null) }
  if (!cut) return
  model.mutate {
    val ls = document.text.view().textLines()
    if (whole) {
      replaceAtCarets { caret ->
        val line = ls.atCharOffset(caret.offset)
        val end = if (line.isLastLine) line.toChar else line.toChar + 1
        val start = if (line.isLastLine && line.fromChar > 0) line.fromChar - 1 else line.fromChar
        TextRange(start, end) to ""
      }
    }
    else replaceAtCarets { caret -> if (caret.hasSelection()) caret.selection to "" else null }
  }
}

/** Types the text of the system clipboard at the carets. */
private fun paste(model: EditorModel) {
  val pasted = runCatching {
    Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor) as? String
  }.getOrNull() ?: return
  val normalized = pasted.replace("\r\n", "\n").replace('\r', '\n')
  if (normalized.isEmpty()) return
  model.mutate { insertAtAllCarets(normalized) }
}
