/*
 * Draws a navigation view's status bar, tab header and a centered error placeholder, and registers
 * a renderer for ViewEntity. The status bar and header functions first ask the entity's descriptor
 * provider for a custom renderer and hand over completely when one exists. Otherwise the status
 * bar builds plain-editor data from the view's file address, and the header wraps a tab header in
 * a path tooltip. The error view stands apart and stacks an optional icon, a message and caller
 * content in a fixed-width column.
 */
package fleet.frontend.ui.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import fleet.compose.runtime.CellConsumer
import fleet.compose.runtime.rememberCell
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.compose.theme.theme
import fleet.frontend.IslandsLayoutKeys
import fleet.frontend.entityRenderer
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.ViewHeaderState
import fleet.frontend.layout.fileAddress
import fleet.frontend.navigation.ViewClosingPolicy
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.ViewHeader
import fleet.frontend.navigation.ViewStatusBar
import fleet.frontend.ui.PathPresentationOptions
import fleet.frontend.ui.editor.plainEditorGlobalStatusBarData
import fleet.frontend.ui.tabs.tabHeader
import fleet.frontend.ui.withPathTooltip
import fleet.kernel.plugins.ContributionScope
import noria.NoriaContext
import noria.model.ThemeKey
import noria.ui.components.TabsStyle
import noria.ui.components.tabs.tabNonJumpingLabelText

/**
 * Registers the closure object as the renderer for ViewEntity inside this contribution scope.
 */
fun ContributionScope.viewView() {
    entityRenderer(ViewEntity, ViewDslViewViewViewClosure)
}

@Composable
fun NoriaContext.viewStatusBarView(
    viewEntity: ViewEntity<*>,
) {
    val statusBar: ViewStatusBar = viewEntity.statusBarDescriptor.provider()
    val renderer = statusBar.renderer
    // A custom status bar renderer replaces the fallback below entirely.
    if (renderer != null) {
        renderer.statusBarRenderer.invoke(this)
    } else {
        // A view with no file address gets no status bar content at all.
        val plainEditor = viewEntity.fileAddress()
        if (plainEditor != null) {
            // The data lookup is wrapped in a remembered cell, which CellConsumer then reads
            // through the closure object.
            val plainEditorStatusBarDataCell = rememberCell {
                plainEditorGlobalStatusBarData(plainEditor)
            }
            CellConsumer(plainEditorStatusBarDataCell, ViewDslViewViewStatusBarViewClosure1x1)
        }
    }
}

@Composable
fun NoriaContext.viewHeaderView(
    view: ViewEntity<*>,
    state: ViewHeaderState,
    isPreview: Boolean,
) {
    val viewHeader: ViewHeader = view.headerDescriptor.provider()

    // The custom renderer gets the header state, the preview flag and the closing policy, and the
    // early return skips the default tooltip and tab header.
    viewHeader.renderer?.let {
        it.headerRenderer.invoke(this, state, isPreview, view.closingPolicyDescriptor.provider())
        return
    }

    val address = view.fileAddress()

    // The tooltip falls back to displayName when tooltipText is null, and the path is shown
    // relative to the user's home.
    withPathTooltip(
        address,
        tooltipText = viewHeader.tooltipText ?: viewHeader.displayName,
        presentationOptions = PathPresentationOptions.UserHomeRelative
    ) {

        val icon = viewHeader.icon
        // This is true only for the old tabs style, where any non-null icon is shown.
        val lessIconPadding = IslandsLayoutKeys.tabsStyleKey.current == TabsStyle.Old

        // Outside the old tabs style, only these tool icons are shown in the header
        val iconButtons: (@Composable NoriaContext.() -> Unit)? = when {
            // Branches are tried in order: in the old style with the keymap icon, the first branch
            // wins; in another style with an icon outside the set, the result is null and no icon
            // is drawn.
            lessIconPadding && icon != null -> {
                {
                    Icon(icon)
                }
            }
            icon != null && setOf(
                IconKeys.settings,
                IconKeys.plugin,
                IconKeys.keymap,
                IconKeys.search,
                IconKeys.Ai.assistantTool,
            ).contains(icon) -> {
                {
                    Icon(icon)
                }
            }
            else -> null
        }
        val closingPolicy: ViewClosingPolicy = view.closingPolicyDescriptor.provider()
        tabHeader(
            state,
            iconButtons,
            closingPolicy,
            isPreview,
        ) { style, _ ->
            tabNonJumpingLabelText(viewHeader.displayName, style.text, style.italic, style.bold)
        }
    }
}

@Composable
fun NoriaContext.errorViewView(
    iconKey: ThemeKey<String>? = null,
    iconPalette: Map<String, Color>? = null,
    errorMessage: String,
    textColor: Color = theme[ThemeKeys.textPrimary],
    contentBuilder: NoriaContext.() -> Unit = ViewDslViewErrorViewViewClosure,
) {
    // Content sits slightly above the vertical center
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = BiasAlignment(0f, -0.2f)
    ) {
        // The column is fixed at 320 dp, so longer messages wrap, and its items are centered
        // horizontally.
        androidx.compose.foundation.layout.Column(
            modifier = Modifier.width(320.dp),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 48 dp icon and its 24 dp gap appear only when iconKey is set, and a null palette
            // becomes an empty color map.
            if (iconKey != null) {
                Icon(
                    iconKey,
                    DpSize(48.dp, 48.dp),
                    colors = iconPalette ?: emptyMap()
                )
                Spacer(modifier = Modifier.height(24.dp))
            }
            UiText(
                errorMessage,
                textColor,
                paragraphStyle = NoriaParagraphStyle.centered
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Caller content always comes after an 8 dp gap below the message.
            contentBuilder()
        }
    }
}
