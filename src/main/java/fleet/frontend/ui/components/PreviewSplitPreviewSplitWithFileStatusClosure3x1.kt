/*
 * Renders an editor's custom file status and problems view with 6 dp of padding above and below.
 * It passes the customFileStatusAndProblemsView function and the editor to
 * PreviewSplitPreviewSplitWithFileStatusClosure3x1x1, which becomes the content of the padded
 * context.
 */
package fleet.frontend.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.ui.editor.ProblemsViewParams
import noria.NoriaContext
import noria.ui.withModifier

internal class PreviewSplitPreviewSplitWithFileStatusClosure3x1(
    private val customFileStatusAndProblemsView: NoriaContext.(ProblemsViewParams) -> Unit,
    private val editor: EditorLayoutEntity,
) : (NoriaContext) -> Unit {
    override fun invoke(context: NoriaContext) {
        context.withModifier(
            modifier = Modifier.padding(top = 6.dp, bottom = 6.dp),
            content = PreviewSplitPreviewSplitWithFileStatusClosure3x1x1(customFileStatusAndProblemsView, editor),
        )
    }
}
