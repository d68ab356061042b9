/*
 * Draws the given theme-key icon in the new-file tab's header through a composable Icon.
 */
package fleet.frontend.ui.editor

import fleet.compose.theme.components.Icon

import noria.NoriaContext
import noria.composable
import noria.model.ThemeKey

/** The icon of the new-file tab. */
internal class NewFileTabViewNewFileTabHeaderViewClosure2x1(private val icon: ThemeKey<String>) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) = context.composable { Icon(icon) }
}
