package fleet.frontend.ui

import andel.editor.EditorFocusPlace
import andel.editor.MultiCaret
import andel.intervals.Interval
import andel.intervals.IntervalsQuery
import andel.lines.Interline
import andel.lines.Line
import andel.lines.LinesLayout
import andel.lines.layoutLines
import com.jetbrains.rhizomedb.exists
import fleet.common.document.multiCaretEntity
import fleet.common.document.MultiCaretEntity
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.actions
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.allInterlines
import fleet.frontend.editor.layout
import fleet.frontend.editor.components.EntityBasedInterline
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import kotlinx.coroutines.launch
import noria.model.ActionId
import noria.model.CommonTrigger
import noria.model.DataKey
import noria.model.PerformScope
import noria.model.Trigger
import noria.model.buildAction

/** Which way the focus moves between the caret's line and the interlines next to it, and the keys that move it. */
enum class InterlineAwareDirection(val triggers: List<Trigger>) {
  /**
   * The entry's name makes the action ids and, lowercased, the titles: UP gives
   * editor.moveFocusToInterline.UP and "(up)".
   */
  UP(listOf(CommonTrigger.ArrowUp)),
  DOWN(listOf(CommonTrigger.ArrowDown)),
}

/** Where the focus of an editor is: on its text or on one of its interlines. */
object DataKeys {
  /**
   * Unit keys: only their presence in the context says anything.
   */
  val editorFocusOnText: DataKey<Unit> = DataKey("editorFocusOnText")
  val editorFocusOnInterline: DataKey<Unit> = DataKey("editorFocusOnInterline")
}

/** Registers the moves of the focus from the caret's line into an interline and back, up and down. */
fun ContributionScope.interlineAwareActions() = InterlineAwareDirection.entries.forEach { d ->
  actions(buildAction(ActionId("editor.moveFocusToInterline.${d.name}"), "Move Focus to Interline (${d.name.lowercase()})",
                      InterlineAwareActionsMoveFocusToInterlineClosure(d)),
          buildAction(ActionId("editor.moveFocusToText.${d.name}"), "Move Focus to Text (${d.name.lowercase()})",
                      InterlineAwareActionsMoveFocusToTextClosure(d)))
}

/** The lines of the editor as laid out last, or as its text and interlines lay out now. */
internal val EditorLayoutEntity.linesLayout: LinesLayout
  get() = (linesCache ?: layoutLines(editor.document.text, IntervalsQuery.empty(), editor.allInterlines)).linesLayout()

/** An interline next to the caret's line that the focus could move into. */
internal class InterlineTarget(val interline: EntityBasedInterline) {
  // An interline whose entity was deleted can't take the focus.
  val focusable: Boolean get() = interline.entity.exists()
  // Every target can be navigated to; only focusable varies.
  val navigable: Boolean get() = true
}

// the interlines that are entities can take the focus
internal object InterlineAwareActionsMoveFocusToInterlineInterlineClosure1x2x1 : (Interval<Long, Interline>) -> InterlineTarget? {
  /**
   * An interline that is not an EntityBasedInterline gives no target.
   */
  override fun invoke(interval: Interval<Long, Interline>) = (interval.data as? EntityBasedInterline)?.let(::InterlineTarget)
}

// puts the focus of the editor on the interline
internal class InterlineAwareActionsMoveFocusToInterlineClosure1x2x1(private val target: InterlineTarget) : (PerformScope) -> Unit {
  override fun invoke(scope: PerformScope) {
    // Without an editor in the context, the action does nothing.
    val editor = scope.context[FleetDataKeys.editorEntity] ?: return
    // The write runs in a coroutine, so the focus moves after invoke returns.
    scope.launch {
      // An editor with no layout keeps its focus place.
      change { editor.layout?.let { it[EditorLayoutEntity.editorFocusPlaceAttr] = EditorFocusPlace.Interline(target.interline) } }
    }
  }
}

// puts the focus back on the text, the caret at the start of the line
internal class InterlineAwareActionsMoveFocusToTextClosure1x2x1(private val line: Line) : (PerformScope) -> Unit {
  override fun invoke(scope: PerformScope) {
    val editor = scope.context[FleetDataKeys.editorEntity] ?: return
    scope.launch {
      change {
        // Both writes share one change, so the focus returns to the text and the caret moves in
        // the same step.
        editor.layout?.let { it[EditorLayoutEntity.editorFocusPlaceAttr] = EditorFocusPlace.EditorText }
        // Leaves a single caret at the line's start; any other carets go.
        editor.multiCaretEntity[MultiCaretEntity.multiCaretAttr] = MultiCaret.single(line.from)
      }
    }
  }
}
