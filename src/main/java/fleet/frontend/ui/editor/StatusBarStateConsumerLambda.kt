/*
 * Shared, stateless consumer that draws the editor status bar from a State of status bar data. It
 * passes EditorStatusBar a lambda that wraps each data value it is given in a new closure object.
 * Being an object, one instance serves every status bar.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.State
import noria.NoriaContext

internal object StatusBarStateConsumerLambda : (NoriaContext, State<EditorStatusBarData>) -> Unit {
    override fun invoke(
        context: NoriaContext,
        statusBarDataState: State<EditorStatusBarData>,
    ) {
        context.EditorStatusBar(statusBarDataState) { data ->
            EditorEntityViewEditorLayoutEntityViewExtensionsClosure1x3x1x1x7x1x1x1(data)
        }
    }
}
