package fleet.frontend.ui.layout

import fleet.frontend.layout.DialogEntity
import noria.model.DataKey

/**
 * Unit keys carry no value, and only their presence counts.
 */
object DialogDataKeys {
  /** The dialog the focus is in. */
  val dialogEntity: DataKey<DialogEntity<*>> = DataKey("dialogEntity")

  /** Present when Cancel closes the dialog the focus is in. */
  val allowCloseOnCancel: DataKey<Unit> = DataKey("allowCloseOnCancel")
}
