/*
 * Builds an action that, while focus is on editor text, takes the caret's line (DOWN) or the line
 * above it (UP) and hands the first focusable and navigable interline found in that line to an
 * editor callback. Shortcuts come from the direction's triggers, and nothing happens when no such
 * interline exists.
 */
package fleet.frontend.ui

import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.readEditorDynamic
import fleet.frontend.editor.allInterlines
import fleet.frontend.editor.layout
import fleet.frontend.editor.multiCaretOrNull
import noria.model.ActionBuilder
import noria.model.Presenter

internal class InterlineAwareActionsMoveFocusToInterlineClosure(private val direction: InterlineAwareDirection) : (ActionBuilder) -> Presenter {
  override fun invoke(builder: ActionBuilder): Presenter {
    direction.triggers.forEach {
      builder.shortcut(it)
    }
    // Both keys are requirements of the action; only the editor request is kept, to be read inside
    // the presenter.
    val editorReq = builder.required(FleetDataKeys.editorEntity)
    builder.required(DataKeys.editorFocusOnText)
    return builder.readEditorDynamic {
      val editor = editorReq.value
      // Without a layout or a primary caret the block returns early and registers no callback.
      val layout = editor.layout ?: return@readEditorDynamic
      val start = editor.multiCaretOrNull?.primaryCaret?.offset ?: return@readEditorDynamic
      // DOWN looks at the caret line itself, UP at the line before it
      val line = when (direction) {
        InterlineAwareDirection.DOWN -> layout.linesLayout.line(start)
        // from - 1 is the last offset before the caret line, e.g. a caret line starting at 40
        // looks up the line holding offset 39.
        InterlineAwareDirection.UP -> layout.linesLayout.line(layout.linesLayout.line(start).from - 1)
      }
      // Interlines in the line's range are mapped, entries the mapping drops are skipped, and the
      // first focusable, navigable one in query order wins.
      val interline = editor.allInterlines.query(line.from, line.to)
        .mapNotNull(InterlineAwareActionsMoveFocusToInterlineInterlineClosure1x2x1)
        .firstOrNull { it.focusable && it.navigable }
      if (interline != null) {
        editorCallback(callback = InterlineAwareActionsMoveFocusToInterlineClosure1x2x1(interline))
      }
    }
  }
}
