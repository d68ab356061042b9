/*
 * Lets a focus target scope show the file template chooser by rendering the view for the held
 * chooser entity in that scope.
 */
package fleet.frontend.ui.editor

import fleet.frontend.template.FileTemplateChooserEntity
import noria.ui.components.FocusTargetScope

internal class EditorEntityViewEditorEntityViewTemplateChooserViewClosure1x1(
    val chooser: FileTemplateChooserEntity,
) : (FocusTargetScope) -> Unit {
    override fun invoke(scope: FocusTargetScope) {
        scope.fileTemplateChooserView(chooser)
    }
}
