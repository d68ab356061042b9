package fleet.frontend.ui.notifications

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.graphics.Color
import fleet.compose.theme.components.UiText
import fleet.compose.theme.text.FontFeatureTag
import fleet.compose.theme.text.TextSpec
import fleet.compose.theme.text.fontFeaturesOf

internal class NotificationWidgetNotificationCounterClosure1x2(private val text: String, private val userTextSpec: TextSpec) : (BoxScope) -> Unit {
    override fun invoke(box: BoxScope) {
        box.UiText(text, color = Color.White, textSpec = userTextSpec, fontFeatures = FontFeatureTag.Tnum.fontFeaturesOf())
    }
}
