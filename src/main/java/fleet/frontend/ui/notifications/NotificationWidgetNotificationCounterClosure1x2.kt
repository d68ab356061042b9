/*
 * Renders the notification counter text in white with the caller's text spec, as a callable
 * applied to a box scope.
 */
package fleet.frontend.ui.notifications

import androidx.compose.ui.graphics.Color
import fleet.compose.theme.components.UiText
import fleet.compose.theme.text.FontFeatureTag
import fleet.compose.theme.text.TextSpec
import fleet.compose.theme.text.fontFeaturesOf
import noria.NoriaBoxScope

internal class NotificationWidgetNotificationCounterClosure1x2(private val text: String, private val userTextSpec: TextSpec) : (NoriaBoxScope) -> Unit {
    override fun invoke(box: NoriaBoxScope) {
        // The tnum font feature asks for tabular figures, so every digit takes the same width and
        // the counter keeps its size as the number changes.
        box.UiText(text, color = Color.White, textSpec = userTextSpec, fontFeatures = fontFeaturesOf(FontFeatureTag.tnum))
    }
}
