/*
 * Orders ViewEntity items by viewTypeFocusCounter, highest first, because b's counter is compared
 * to a's; any other item type makes the cast throw.
 */
package fleet.frontend.ui.gotoPanel

import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.viewTypeFocusCounter
import kotlin.comparisons.compareValues

class GotoToolProviderSearchInvokeInlinedSortedByDescendingClosure2x1<T> : Comparator<T> {
    override fun compare(
        a: T,
        b: T
    ): Int {
        return compareValues(
            (b as ViewEntity<*>).viewTypeFocusCounter,
            (a as ViewEntity<*>).viewTypeFocusCounter
        )
    }

}
