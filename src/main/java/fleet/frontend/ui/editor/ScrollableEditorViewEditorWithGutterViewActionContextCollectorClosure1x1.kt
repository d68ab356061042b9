/*
 * Stores the captured action context collector on the split panel entity through the change scope
 * it is given, so each invocation overwrites that attribute.
 */
package fleet.frontend.ui.editor

import com.jetbrains.rhizomedb.ChangeScope

import fleet.compose.theme.ActionContextCollector
import fleet.frontend.layout.SplitPanelEntity

internal class ScrollableEditorViewEditorWithGutterViewActionContextCollectorClosure1x1(private val panel: SplitPanelEntity, private val collector: ActionContextCollector) : Function1<ChangeScope, Unit> {
  override fun invoke(it: ChangeScope) {
    it.set(panel, SplitPanelEntity.actionContextCollectorAttr, collector)
  }
}
