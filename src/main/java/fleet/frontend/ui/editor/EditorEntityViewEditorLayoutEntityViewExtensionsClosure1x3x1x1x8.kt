/*
 * Renders an editor layout for a given render location, switching to preview-specific editor
 * settings for preview locations. Each call first layers sticky-line settings onto
 * previewEditorSettings, then branches on options.location. The goto panel preview gets a bare
 * editor view. The places interline preview gets either an editor with bars and a fade or the
 * normal tab view, depending on the interline style. Every other location gets the normal tab
 * view.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp
import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.IntelinesStyle
import fleet.frontend.IslandsLayoutKeys
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.navigation.RenderLocation
import fleet.frontend.navigation.RenderOptions
import fleet.frontend.settings.queryFrontendSettings
import fleet.util.openmap.MutableBoundedOpenMap
import fleet.util.openmap.plus
import kotlinx.collections.immutable.persistentHashMapOf
import noria.NoriaContext
import noria.composable
import fleet.frontend.editor.toEditorSettingsKey
import noria.ui.components.FadeOptions

internal class EditorEntityViewEditorLayoutEntityViewExtensionsClosure1x3x1x1x8(
    val editorLayout: EditorLayoutEntity,
) : (NoriaContext, RenderOptions) -> Unit {
    override fun invoke(context: NoriaContext, options: RenderOptions) {
        // A fresh map is built on each call. Sticky lines follow the user's showStickyLines
        // frontend setting, but are capped at 2 lines with 0 extra scroll. These three entries are
        // combined with previewEditorSettings through plus and then made persistent.
        val localEditorSettings =
            previewEditorSettings + MutableBoundedOpenMap.from<EditorSettingsKey<*>, Any>(
                persistentHashMapOf<EditorSettingsKey<*>, Any>()
            ).apply {
                set(
                    EditorRenderingSettingsKeys.showStickyLines.toEditorSettingsKey(),
                    queryFrontendSettings(EditorRenderingSettingsKeys.showStickyLines)
                )
            }.apply {
                set(
                    EditorRenderingSettingsKeys.stickyLinesMaxCount.toEditorSettingsKey(),
                    2
                )
            }.apply {
                set(
                    EditorRenderingSettingsKeys.stickyLinesExtraScroll.toEditorSettingsKey(),
                    0
                )
            }.persistent()
        context.composable { when (options.location) {
            // The goto panel preview renders only the editor with the local settings, not the
            // layout's tab view.
            RenderLocation.GotoPanelPreview -> context.editorEntityView(
                editorLayout.editor,
                predefinedSettings = localEditorSettings
            )

            RenderLocation.PlacesInterlinePreview -> {
                // Only the New interline style gets the custom preview. Its extra map is added on
                // top of localEditorSettings, so the two-line sticky-line cap still applies. The
                // fade colour comes from the current theme's interline preview background, with 8
                // dp bottom padding.
                if (IslandsLayoutKeys.intelinesStyleKey.current == IntelinesStyle.New) {
                    // Interline previews show the nav and status bars and fade out at the bottom
                    context.editorEntityView(
                        editorLayout.editor,
                        predefinedSettings = localEditorSettings + MutableBoundedOpenMap.from<EditorSettingsKey<*>, Any>(
                            persistentHashMapOf<EditorSettingsKey<*>, Any>()
                        ).apply {
                            set(
                                EditorRenderingSettingsKeys.showNavBar.toEditorSettingsKey(),
                                true
                            )
                        }.apply {
                            set(
                                EditorRenderingSettingsKeys.showStatusBar.toEditorSettingsKey(),
                                true
                            )
                        }.apply {
                            set(
                                EditorFadeOptions,
                                FadeOptions(
                                    context.getTheme().get(ThemeKeys.editorInterlinePreviewBackground),
                                    PaddingValues(bottom = 8.dp)
                                )
                            )
                        }.persistent()
                    )
                } else {
                    // Any other interline style renders the same tab view as locations that are
                    // not previews.
                    context.editorLayoutTabEntityView(editorLayout)
                }
            }
            else -> context.editorLayoutTabEntityView(editorLayout)
        } }
    }
}
