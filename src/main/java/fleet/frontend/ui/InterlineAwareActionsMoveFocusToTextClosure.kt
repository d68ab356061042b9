/*
 * Builds the reverse action: while focus is on an interline, resolves that interline by its entity
 * id, takes its anchor offset from its binding, and hands the text line above or below the anchor
 * to an editor callback. Each lookup returns early with no callback if the focus is not an
 * entity-based interline, its entity no longer exists, or the editor has no interline with that
 * id.
 */
package fleet.frontend.ui

import andel.editor.EditorFocusPlace
import andel.lines.Interline
import com.jetbrains.rhizomedb.takeIfExists
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.readEditorDynamic
import fleet.frontend.editor.allInterlines
import fleet.frontend.editor.layout
import fleet.frontend.editor.components.EntityBasedInterline
import noria.model.ActionBuilder
import noria.model.Presenter

internal class InterlineAwareActionsMoveFocusToTextClosure(private val direction: InterlineAwareDirection) : (ActionBuilder) -> Presenter {
  override fun invoke(builder: ActionBuilder): Presenter {
    direction.triggers.forEach {
      builder.shortcut(it)
    }
    val editorReq = builder.required(FleetDataKeys.editorEntity)
    builder.required(DataKeys.editorFocusOnInterline)
    return builder.readEditorDynamic {
      val editor = editorReq.value
      val layout = editor.layout ?: return@readEditorDynamic
      val focusPlace = layout.editorFocusPlace as? EditorFocusPlace.Interline
      // takeIfExists drops an entity no longer in the database; any null along this chain ends the
      // block.
      val interlineId = (focusPlace?.interline as? EntityBasedInterline)?.entity?.takeIfExists()?.interlineId ?: return@readEditorDynamic

      val interline = editor.allInterlines.findById(interlineId) ?: return@readEditorDynamic
      // offset the interline is attached to
      val anchor = when (interline.data.binding) {
        Interline.Binding.AboveLine -> interline.from
        Interline.Binding.BelowLine -> interline.to
      }
      val line = when (direction) {
        // UP takes the line holding the offset just before the anchor, e.g. an interline bound
        // above a line starting at 100 yields the line containing 99.
        InterlineAwareDirection.UP -> layout.linesLayout.line(anchor - 1)
        // DOWN first finds the anchor's own line, then looks up the line at that line's end
        // offset.
        InterlineAwareDirection.DOWN -> layout.linesLayout.line(layout.linesLayout.line(anchor).to)
      }
      editorCallback(callback = InterlineAwareActionsMoveFocusToTextClosure1x2x1(line))
    }
  }
}
