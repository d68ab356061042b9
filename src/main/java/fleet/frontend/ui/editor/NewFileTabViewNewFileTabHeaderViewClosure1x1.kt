/*
 * The header's Cancel action launches, in the perform scope, the swap of the new-file tab for a
 * scratch, as Escape does.
 */
package fleet.frontend.ui.editor

import fleet.frontend.editor.NewFileViewLocation
import fleet.frontend.navigation.ViewEntity

import kotlinx.coroutines.launch

import noria.model.PerformScope

/** "Cancel": the new-file tab becomes a scratch. */
internal class NewFileTabViewNewFileTabHeaderViewClosure1x1(private val viewEntity: ViewEntity<NewFileViewLocation>) : (PerformScope) -> Unit {
  override fun invoke(scope: PerformScope) {
    scope.launch { replaceTabWithScratch(viewEntity) }
  }
}
