package fleet.frontend

import com.jetbrains.rhizomedb.Entity
import fleet.frontend.layout.DialogEntity
import fleet.frontend.layout.DialogKey
import fleet.kernel.plugins.ContributionScope
import noria.NoriaContext

/** Registers how the dialogs of [key] are drawn, by a [render] that is given the context to draw in. */
fun <T : Entity, D> ContributionScope.dialogRenderer(
  key: DialogKey<T>,
  extract: (T) -> D,
  render: (NoriaContext, D, DialogEntity<T>) -> Unit,
) = dialogRenderer(key, extract) { data: D, dialog: DialogEntity<T> -> render(this, data, dialog) }
