/*
 * Builds the edit that replaces every find-in-path match with one replacement string, and is
 * invoked with an UndoScope.
 */
package fleet.frontend.ui.gotoPanel

import andel.operation.Operation
import andel.operation.plus
import andel.text.replaceOperation
import andel.undo.UndoScope
import fleet.common.document.DbMutableDocument
import fleet.common.document.DocumentEntity
import fleet.frontend.editor.DbMutableEditor
import fleet.frontend.places.FindInPathItem
import fleet.frontend.places.textRange

internal class FindInPathReplaceMatchesClosure2x1x1(
  private val matches: List<FindInPathItem.Match>,
  private val editor: DbMutableEditor,
  private val documentEntity: DocumentEntity,
  private val replacement: String,
) : Function1<UndoScope, kotlin.Unit> {
  override fun invoke(undoScope: UndoScope): kotlin.Unit {
    // Each operation is made from the same text view, so all match offsets refer to the text
    // before any replacement.
    val operations = matches.map {
      documentEntity.text.view().replaceOperation(it.textRange.start.toInt(), it.textRange.end.toInt(), replacement)
    }
    // With no matches the fold yields Operation.empty(), and that is what gets passed to edit.
    val document: DbMutableDocument = editor.document
    // All replacements are applied as a single combined edit
    document.edit(operations.fold(Operation.empty()) { acc, op -> acc + op })
  }
}
