package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.takeIfExists

import fleet.frontend.layout.SplitPanelEntity

import noria.ReadScope

internal class SplitPanelViewSplitPanelFocusBindingClosure1x1x1(val splitPanelEntity: SplitPanelEntity) :
    (ReadScope) -> kotlin.Int? {
    override fun invoke(thisReadScope: ReadScope): kotlin.Int? {
        val splitPanelEntity = splitPanelEntity.takeIfExists()
        val focusedId = splitPanelEntity?.focusedChild?.eid
        return focusedId
    }
}
