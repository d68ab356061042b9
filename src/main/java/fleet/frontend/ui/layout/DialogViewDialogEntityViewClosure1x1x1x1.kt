/*
 * Deletes the captured dialog entity inside whichever change scope it is invoked with.
 */
package fleet.frontend.ui.layout

import com.jetbrains.rhizomedb.ChangeScope
import fleet.frontend.layout.DialogEntity

internal class DialogViewDialogEntityViewClosure1x1x1x1(private val dialog: DialogEntity<*>) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    change.delete(dialog)
  }
}
