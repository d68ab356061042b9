package fleet.frontend.ui.editor

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

import fleet.api.FileAddress
import fleet.common.document.AnchorEntity
import fleet.compose.theme.ActionContextCollector
import fleet.frontend.editor.EditorRenderingSettingsKeys

import noria.NoriaContext
import noria.model.ThemeKey
import noria.model.performAction
import noria.model.put
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.GutterHoverWidget

/** What the gutter of an editor shows, from its settings and meta. */
data class EditorViewSettings(
  val hoverWidgetsEnabled: Boolean,
  val lineNumbersEnabled: Boolean,
  val lineStatusEnabled: Boolean,
  val hasFoldings: Boolean,
  val hoverRenderer: GutterHoverWidget?,
)

/** The heights of a visual line: all of it, and the interlines above and below its text. */
data class LineMetrics(val totalHeight: Dp, val interlineHeightAbove: Dp, val interlineHeightBelow: Dp)

/** A breakpoint shown in the gutter, at the line of its anchor. */
data class EditorBreakpoint(val anchor: AnchorEntity, val active: Boolean)

/** What a debugger plugin tells the gutter: which files take breakpoints, and their breakpoints. */
interface EditorBreakpointSupport {
  fun isEnabled(fileAddress: FileAddress): Boolean
  fun collectBreakpoints(fileAddress: FileAddress): List<EditorBreakpoint>
}

/**
 * An entity holding one breakpoint support, which the gutter asks about a file's breakpoints.
 */
data class EditorBreakpointSupportEntity(override val eid: Int) : Entity {
  val editorBreakpointSupport: EditorBreakpointSupport by EditorBreakpointSupportAttr

  companion object : EntityType<EditorBreakpointSupportEntity>(EditorBreakpointSupportEntity::class, ::EditorBreakpointSupportEntity) {
    val EditorBreakpointSupportAttr = requiredTransient<EditorBreakpointSupport>("editorBreakpointSupport")
  }
}

/** The breakpoint a click on a line number would add, shown while the line number is hovered. */
object BreakpointHoverRenderer : GutterHoverWidget {
  override val hoverWidgetIcon: ThemeKey<String> = ThemeKey("icon.breakpoints.breakpoint", "breakpoint")

  override fun Modifier.modifier(lineNumber: Long, actionContextCollector: ActionContextCollector): Modifier =
    pointerInput(lineNumber) {
      awaitPointerEventScope {
        // Loops until pointerInput cancels the coroutine, when the key changes or the modifier
        // leaves the composition.
        while (true) {
          val event = awaitPointerEvent()
          // Only a release acts, so one click toggles once; presses and moves do nothing.
          if (event.type == androidx.compose.ui.input.pointer.PointerEventType.Release) {
            // toInt() keeps the low 32 bits, so a line number above Int.MAX_VALUE would wrap.
            val context = actionContextCollector.collectActionContext().put(fleet.frontend.actions.DebugDataKeys.lineNumber, lineNumber.toInt())
            performAction(context, noria.model.ActionId("debug.toggleBreakpoint"))
          }
        }
      }
    }
}

/** A measure policy of the gutter's widget layouts, from its function. */
internal class EditorGutterSamAndroidxComposeUiLayoutMeasurePolicyClosure0(
  private val function: MeasureScope.(List<Measurable>, Constraints) -> MeasureResult,
) : MeasurePolicy {
  /**
   * Runs the given function as the measure step, so a lambda can serve as a MeasurePolicy.
   */
  override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult =
    function(measurables, constraints)
}

/**
 * Places the placeable at the x and y fixed at measure time.
 */
internal class EditorGutterGutterWidgetLayoutClosure1x1x1(private val placeable: Placeable, private val x: Int, private val y: Int) :
  (Placeable.PlacementScope) -> Unit {
  override fun invoke(scope: Placeable.PlacementScope) = with(scope) { placeable.place(x, y) }
}

internal class EditorGutterGutterLineNumberWidgetLayoutClosure1x1x1(
  private val widgetPlaceable: Placeable,
  private val x: Int,
  private val topHalfLeading: Int,
) : (Placeable.PlacementScope) -> Unit {
  /**
   * The y offset is topHalfLeading, not 0, so the widget starts below that leading.
   */
  override fun invoke(scope: Placeable.PlacementScope) = with(scope) { widgetPlaceable.place(x, topHalfLeading) }
}

/** What sticky lines show: the enclosing lines of the top of the viewport, from a plugin. */
interface StickyLinesViewRenderer {
  fun NoriaContext.render(params: StickyLinesParams)
}

/** The file-status and problems widget over an editor, from a plugin. */
interface ProblemsViewRenderer {
  fun NoriaContext.render(params: ProblemsViewParams)
}

data class ProblemsViewParams(val editor: fleet.common.document.EditorEntity, val requestEditorFocus: (() -> Unit)? = null)

data class StickyLinesSettings(val enabled: Boolean, val maxCount: Int, val extraScroll: Int)

internal fun stickyLinesSettings(editorData: EditorData): StickyLinesSettings {
  val settings = editorData.settings
  /**
   * A setting missing from the editor's map takes its key's default; enabled is true only when
   * that value equals true.
   */
  return StickyLinesSettings(
    enabled = (settings[EditorSettingsKey(EditorRenderingSettingsKeys.showStickyLines)] ?: EditorRenderingSettingsKeys.showStickyLines.defaultValue) == true,
    maxCount = settings[EditorSettingsKey(EditorRenderingSettingsKeys.stickyLinesMaxCount)] ?: EditorRenderingSettingsKeys.stickyLinesMaxCount.defaultValue,
    extraScroll = settings[EditorSettingsKey(EditorRenderingSettingsKeys.stickyLinesExtraScroll)] ?: EditorRenderingSettingsKeys.stickyLinesExtraScroll.defaultValue,
  )
}

/** Diff stripes (VCS changes) on the editor's scroll bar. */
interface EditorStripeDiff {
  data class Stripe(val fromLine: Long, val lineCount: Long, val color: ThemeKey<Color>)

  /**
   * The scroll bar calls this each time its marks are built.
   */
  fun stripes(editorData: EditorData): List<Stripe>
}

/**
 * There can be many of these: the scroll bar draws the stripes of all of them together.
 */
data class EditorStripeDiffEntity(override val eid: Int) : Entity {
  val diff: EditorStripeDiff by diffAttr

  companion object : EntityType<EditorStripeDiffEntity>(EditorStripeDiffEntity::class, ::EditorStripeDiffEntity) {
    val diffAttr = requiredTransient<EditorStripeDiff>("diff")
  }
}
