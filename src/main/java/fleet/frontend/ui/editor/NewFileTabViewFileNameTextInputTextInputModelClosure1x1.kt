package fleet.frontend.ui.editor

import fleet.frontend.editor.NewFileTabEntity

import noria.model.components.TextInputData
import noria.ui.components.createTextInputData

/** The name field starts with the name typed so far. */
internal class NewFileTabViewFileNameTextInputTextInputModelClosure1x1(private val entity: NewFileTabEntity) : () -> TextInputData {
  /**
   * When the field is built again, it keeps the name typed so far.
   */
  override fun invoke(): TextInputData = createTextInputData(entity.fileName)
}
