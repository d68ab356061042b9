package fleet.frontend.ui.editor

import com.jetbrains.rhizomedb.ChangeScope

import fleet.common.document.DocumentEntity

/** Deletes the document of a new-file tab that is gone. */
internal class NewFileTabViewCreateNewFileTabEntityClosure2x1(private val document: DocumentEntity) : (ChangeScope) -> Unit {
  override fun invoke(scope: ChangeScope) {
    // The document may be deleted already. The check lets this run more than once without touching
    // a missing entity.
    if (scope.exists(document)) scope.delete(document)
  }
}
