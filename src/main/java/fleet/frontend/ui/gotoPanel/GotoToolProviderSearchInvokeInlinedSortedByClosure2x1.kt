/*
 * Orders action and presentation pairs by presentation name, in compareValues order, which for
 * strings is case-sensitive.
 */
package fleet.frontend.ui.gotoPanel

import noria.model.Action
import noria.model.ActionPresentation

internal class GotoToolProviderSearchInvokeInlinedSortedByClosure2x1 : Comparator<Pair<Action, ActionPresentation>> {
  override fun compare(a: Pair<Action, ActionPresentation>, b: Pair<Action, ActionPresentation>): Int =
    compareValues(a.second.name, b.second.name)
}
