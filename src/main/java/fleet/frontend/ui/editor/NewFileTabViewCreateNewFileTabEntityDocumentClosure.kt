package fleet.frontend.ui.editor

import com.jetbrains.rhizomedb.ChangeScope

import fleet.common.document.DocumentEntity
import fleet.common.document.createDocument

/** The empty, writable document of a new file. */
internal object NewFileTabViewCreateNewFileTabEntityDocumentClosure : (ChangeScope) -> DocumentEntity {
  /**
   * Writable so that text can be typed before the file exists. createNewFile writes that text to
   * disk.
   */
  override fun invoke(scope: ChangeScope): DocumentEntity = scope.createDocument("", writable = true)
}
