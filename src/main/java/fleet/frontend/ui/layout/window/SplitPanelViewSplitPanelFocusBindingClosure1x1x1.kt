/*
 * Reads the id of the split panel's focused child, giving null when the panel no longer exists or
 * has no focused child.
 */
package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.takeIfExists

import fleet.frontend.layout.SplitPanelEntity

import noria.ReadScope

internal class SplitPanelViewSplitPanelFocusBindingClosure1x1x1(val splitPanelEntity: SplitPanelEntity) :
    (ReadScope) -> Int? {
    override fun invoke(readScope: ReadScope): Int? {
        return splitPanelEntity.takeIfExists()?.focusedChild?.eid
    }
}
