// Stand-in for noria.ui.components.editor's data: what an editor shows (EditorData), the model it edits through
// (EditorModel), its meta and settings keys, caret styles, and the renderers of what it draws besides the text.
package noria.ui.components.editor

import andel.editor.Editor
import andel.editor.EditorFocusPlace
import andel.editor.MultiCaret
import andel.editor.MutableEditor
import andel.intervals.Intervals
import andel.intervals.IntervalsQuery
import andel.lines.Fold
import andel.lines.GutterWidget
import andel.lines.Inlay
import andel.lines.Interline
import andel.lines.LinesLayout
import andel.lines.Postline
import andel.text.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import fleet.util.openmap.BoundedOpenMap
import fleet.util.openmap.Key
import kotlinx.coroutines.Job
import noria.Bindings
import noria.Cell
import noria.NoriaContext
import noria.StateCell
import noria.model.Theme
import noria.model.components.editor.EditorSettingsDomain
import noria.model.components.editor.MarkupData
import java.util.concurrent.atomic.AtomicInteger

/** The identity of an editor widget on screen. */
typealias EditorID = Int

fun EditorID(id: Int): EditorID = id

private val editorIds = AtomicInteger()

/** A new editor id, kept by this place of the composition. */
@Composable
fun createEditorId(): EditorID = remember { editorIds.incrementAndGet() }

/** What an editor widget edits: the editor state now, and the way to change it. */
interface EditorModel {
  val editor: Editor

  /** Runs [f] on a mutable copy of the editor and publishes the result (asynchronously). */
  fun mutate(f: MutableEditor.() -> Unit): Job
}

/** Takes the text typed into an editor before the editor does; returns true when it handled it. */
fun interface InputMethodHandler {
  fun handleTyped(model: EditorModel, text: String): Boolean
}

/** A popup the editor shows: at [point] in the editor when given, else under the text at [offset]. */
class EditorPopup(
  val offset: Long?,
  val point: DpOffset? = null,
  val onDismiss: () -> Unit = {},
  val content: NoriaContext.() -> Unit,
)

/** How a caret is drawn: [draw] paints it over the character cell at ([x], [top]). */
fun interface CaretRenderer {
  fun draw(scope: DrawScope, x: Float, top: Float, charWidth: Float, lineHeight: Float, color: Color)

  companion object {
    val Bar: CaretRenderer = CaretRenderer { scope, x, top, _, lineHeight, color ->
      scope.drawRect(color, Offset(x, top), Size(with(scope) { 2.dp.toPx() }, lineHeight))
    }
    val Block: CaretRenderer = CaretRenderer { scope, x, top, charWidth, lineHeight, color ->
      scope.drawRect(color.copy(alpha = color.alpha * 0.6f), Offset(x, top), Size(charWidth, lineHeight))
    }
    val Underscore: CaretRenderer = CaretRenderer { scope, x, top, charWidth, lineHeight, color ->
      val h = with(scope) { 2.dp.toPx() }
      scope.drawRect(color, Offset(x, top + lineHeight - h), Size(charWidth, h))
    }
  }
}

data class CaretStyle(
  val color: Color,
  val blinks: Boolean,
  val pulse: Boolean,
  val smooth: Boolean,
  /** A label (a collaborator's name) drawn by the caret. */
  val name: String?,
  val caretRenderer: CaretRenderer,
)

/** Draws an inlay inside a line. */
typealias InlayRenderer = NoriaContext.(Inlay) -> Unit

/** Draws the placeholder of a fold. */
typealias FoldRenderer = NoriaContext.(Fold) -> Unit

/** Draws a gutter widget at a text offset. */
typealias GutterWidgetRenderer = NoriaContext.(GutterWidget, Long, BoundedOpenMap<EditorData, Any>) -> Unit

/** Lays the lines out again for a new width (soft wrap); false when the editor changed meanwhile. */
interface LinesCacheResizer {
  suspend fun resize(width: Dp, density: Density, bindings: Bindings, monospacedFontMetrics: MonospacedFontMetrics): Boolean
}

/** The part of the text an editor shows: the lines between [top] and [bottom] (from the top of the text). */
data class EditorViewport(val top: Dp, val bottom: Dp, val width: Dp, val lineHeight: Dp)

/** The overlay host the interlines of an editor are drawn in. */
class InterlineHostKey {
  override fun toString(): String = "InterlineHostKey@${hashCode()}"
}

/** The overlay host of a scrollable editor view. */
object ScrollableEditorViewHostKey

/** Something drawn in the gutter on hover of a line number (a breakpoint to add). */
interface GutterHoverWidget {
  val hoverWidgetIcon: noria.model.ThemeKey<String>

  /** What a click on the widget at [lineNumber] does. */
  fun androidx.compose.ui.Modifier.modifier(lineNumber: Long, actionContextCollector: fleet.compose.theme.ActionContextCollector): androidx.compose.ui.Modifier

  companion object : Key<GutterHoverWidget, EditorData>("GutterHoverWidget")
}

/** An editor's meta data, under keys of the [EditorData] domain. */
open class EditorDataKey<T>(name: String) : Key<T, EditorData>(name)

/** Whether the current line is highlighted (Boolean; absent: yes). */
object PaintCurrentLine : EditorDataKey<Boolean>("PaintCurrentLine")

/** Symbols sit on a grid of whole pixels (present: yes). */
object AlignSymbolsByGrid : EditorDataKey<Unit>("AlignSymbolsByGrid")

/** The least width of the editor. */
object EditorMinWidthKey : EditorDataKey<Dp>("EditorMinWidth")

object InterlineHostKeyEditorDataKey : EditorDataKey<InterlineHostKey>("InterlineHostKey")

/** A counter bumped by each scroll request of the editor's owner. */
object EditorScrollCommandCellKey : EditorDataKey<Any?>("EditorScrollCommandCell")

/** Told of the part of the text on screen each time it changes. */
object EditorViewportObserverKey : EditorDataKey<(EditorViewport) -> Unit>("EditorViewportObserver")

object TextChunkWithOneParagraph : EditorDataKey<Boolean>("TextChunkWithOneParagraph")
object PostlinesBarrier : EditorDataKey<StateCell<Long>>("PostlinesBarrier")
object SecondsState : EditorDataKey<Cell<Long>>("SecondsState")

/** Room kept free at the right of the text for the vertical scrollbar. */
object VerticalScrollbarAreaWidthKey : EditorDataKey<Dp>("VerticalScrollbarAreaWidth")

/** Room kept free below the last line. */
object EditorBottomPaddingKey : EditorDataKey<Dp>("EditorBottomPadding")

/** Written with the part of the text on screen. */
object EditorViewportStateKey : EditorDataKey<MutableState<EditorViewport?>>("EditorViewportState")

/**
 * What an editor shows. Built by the editor's owner from its model; the widget draws [text] through [linesLayout]
 * with [mainCaret]'s carets and selections, and the owner's renderers for what is not text.
 */
data class EditorData(
  val text: Text,
  val ast: Any?,
  val mainCaret: MultiCaret,
  val auxCarets: List<MultiCaret>,
  val markup: IntervalsQuery<Long, MarkupData>,
  val guides: List<Any?>,
  val gutterWidgets: IntervalsQuery<Long, GutterWidget>,
  val inlays: IntervalsQuery<Long, Inlay>,
  val interlines: IntervalsQuery<Long, Interline>,
  val postlines: List<Pair<Long, Postline>>,
  val foldableRegions: Intervals<Long, Fold>,
  val folds: Intervals<Long, Fold>,
  val theme: Theme,
  val popups: List<EditorPopup>,
  val focusPlace: EditorFocusPlace,
  val lineWidgets: List<LineWidget>,
  val scrollCommand: Any?,
  val lastUserActionTimestamp: Cell<*>?,
  val settings: BoundedOpenMap<EditorSettingsDomain, Any>,
  val meta: BoundedOpenMap<EditorData, Any>,
  val closedSyntaxHighlighter: Any?,
  /** The style of the carets of a multi-caret; the Boolean tells whether the editor has the focus. */
  val caretStyle: NoriaContext.(MultiCaret, Boolean) -> CaretStyle,
  val inlayRenderer: InlayRenderer,
  val gutterWidgetRenderer: GutterWidgetRenderer,
  val interlineRenderer: @Composable NoriaContext.(Interline, BoundedOpenMap<EditorData, Any>) -> Unit,
  val postlinesRenderer: @Composable NoriaContext.(List<Pair<Long, Postline>>, BoundedOpenMap<EditorData, Any>) -> Unit,
  val foldRenderer: FoldRenderer,
  /** Draws what goes above the first line (suggestions in an empty editor). */
  val headerRenderer: NoriaContext.(BoundedOpenMap<EditorData, Any>) -> Unit,
  val linesLayout: LinesLayout,
  val softWrapEnabled: Boolean,
  val guideToSoftWrapBy: Int,
  val showIndentGuides: Boolean,
  val renderWhitespace: Any?,
  /** Asks the owner to scroll. */
  val scroll: (Any?) -> Unit,
  val currentTimeMillis: () -> Long,
  val cacheResizer: LinesCacheResizer?,
  val overlayRenderer: NoriaContext.(Any?, Any?, Any?, Any?) -> Unit,
)

/** A widget drawn at the end of a line. */
data class LineWidget(val offset: Long, val text: String, val color: Color? = null)

/** The line widgets of the text: none but for what the carets' meta asks. */
fun getLineWidgets(text: Text, theme: Theme, mainCaret: MultiCaret): List<LineWidget> = emptyList()

/** An inlay that shows a fold. */
class FoldInlay(val fold: Fold) : Inlay
