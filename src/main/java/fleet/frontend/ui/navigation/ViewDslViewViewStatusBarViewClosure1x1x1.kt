/*
 * A closure whose invoke accepts a ClosureContext and returns without doing anything.
 */
package fleet.frontend.ui.navigation

import noria.ClosureContext

internal object ViewDslViewViewStatusBarViewClosure1x1x1 : Function1<ClosureContext, Unit> {
    override fun invoke(
        scope: ClosureContext,
    ) {
        // nothing to do
    }
}
