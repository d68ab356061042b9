/*
 * Flips the boolean state cell of one search option when invoked; an option with no cell is
 * ignored.
 */
package fleet.frontend.ui.gotoPanel

import noria.StateCell

internal class GotoPanelOptionsSuffixBuilderClosure1x1x1x1(private val state: Map<GotoProviderSearchOption, StateCell<Boolean>>,
                                                          private val option: GotoProviderSearchOption) : () -> Unit {
  override fun invoke() {
    state[option]?.update { !it }
  }
}
