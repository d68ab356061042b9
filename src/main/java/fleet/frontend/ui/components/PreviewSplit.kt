/*
 * Lays out an editor with a preview split and a floating toolbar for choosing how the preview is
 * arranged and whether it is shown. The entity-based overload of previewSplitWithFileStatus picks
 * a stored PreviewSplitModeStateEntity and wraps its mode and selected attributes in db-backed
 * state cells. It hands them to the cell-based overload, which renders the caller's builder, an
 * optional file-status/problems overlay and the toolbar. Toolbar buttons and context actions all
 * write to those same two cells, so every path ends in the entity. A shared expansionState decides
 * whether the toolbar shows every layout or only the current one.
 */
package fleet.frontend.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.noriaCollectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.areAnyPressed
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.takeIfExists
import fleet.compose.foundation.contextActions
import fleet.compose.foundation.nonFocusable
import fleet.compose.theme.LaunchedBackgroundEffect
import fleet.compose.theme.surface
import fleet.compose.theme.theme
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.components.ToggleButton
import fleet.compose.theme.components.ghostToggleButtonStyle
import fleet.compose.theme.components.modifiers.tooltip
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.LocalPluginScope
import fleet.frontend.core.frontendDbStorageKey
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.editor.components.isProblemsViewOpen
import fleet.frontend.icons.IconKeys
import fleet.frontend.navigation.RenderLocation
import fleet.frontend.navigation.RenderOptions
import fleet.frontend.settings.queryFrontendSettings
import fleet.frontend.ui.db.dbCell
import fleet.frontend.ui.editor.ProblemsViewParams
import fleet.frontend.ui.editor.ProblemsViewRendererEntity
import fleet.kernel.Durable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.debounce
import noria.NoriaContext
import noria.StateCell
import noria.composable
import noria.memo
import noria.scope
import noria.sideEffect
import noria.state
import noria.model.ActionRegistrar
import noria.model.ThemeKey
import noria.model.buildActions
import noria.ui.components.mouseBlocker
import noria.ui.core.boundary
import noria.ui.events.HandlerScope
import noria.ui.withModifier
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit

/**
 * Returns the entity whose IdAttr equals id, or creates one seeded with the given defaults and
 * tagged with frontendDbStorageKey. Repeated calls with the same id reuse the first entity and
 * ignore later defaults.
 */
fun ChangeScope.getOrCreatePreviewSplitModeState(
    id: PreviewSplitModeStateId,
    defaultMode: PreviewSplitMode,
    defaultSelectedState: Boolean
): PreviewSplitModeStateEntity =
    PreviewSplitModeStateEntity.IdAttr.entity(id)
        ?: new(PreviewSplitModeStateEntity) {
            it[PreviewSplitModeStateEntity.IdAttr] = id
            it[PreviewSplitModeStateEntity.SelectedAttr] = defaultSelectedState
            it[PreviewSplitModeStateEntity.PreviewSplitModeAttr] = defaultMode
            it[Durable.StorageKeyAttr] = frontendDbStorageKey
        }

@Composable
internal fun NoriaContext.LayoutActionsFloatingToolbarContainer(
    fileStatusVisible: Boolean,
    layoutState: StateCell<PreviewSplitMode>,
    selectedState: StateCell<Boolean>,
    expansionState: MutableState<Boolean>
) {
    boundary {
        // The larger top offset when the file status is shown keeps the toolbar below that
        // overlay; nonFocusable keeps keyboard focus off the toolbar.
        withModifier(
            Modifier
                .padding(top = if (fileStatusVisible) 48.dp else 18.dp, end = 16.dp)
                .nonFocusable()
        ) { composable {
            layoutActionsFloatingToolbar(
                layoutState = layoutState,
                selectedState = selectedState,
                expansionState = expansionState
            )
        } }
    }
}

@Composable
private fun NoriaContext.layoutActionsFloatingToolbar(
    layoutState: StateCell<PreviewSplitMode>,
    selectedState: StateCell<Boolean>,
    expansionState: MutableState<Boolean>
) {
    val currentLayout = read(layoutState)
    val hoverSource = remember { MutableInteractionSource() }
    val isHovered by hoverSource.noriaCollectIsHoveredAsState()
    // Holds every mode; its order is changed only by the reordering effect below, never its
    // contents.
    var availableLayouts by remember { mutableStateOf(PreviewSplitMode.entries.toList()) }
    // Set when the selection changes and cleared when hover ends, so a click does not let the
    // hover collector reopen the toolbar until the pointer has left once.
    var clicked by remember { mutableStateOf(false) }

    // Hover changes are debounced by 100 ms, so brief passes over the toolbar are ignored. This
    // collector can only turn expansion on. Expansion is turned off by the layout/selection effect
    // below and by the toggle action.
    LaunchedBackgroundEffect {
        snapshotFlow { isHovered }
            .debounce(100.milliseconds)
            .collect {
                if (!expansionState.value && !clicked) {
                    expansionState.value = it
                }
                if (!it) clicked = false
            }
    }

    // Any change of layout or selection collapses the toolbar, so picking a mode leaves only the
    // chosen button visible.
    DisposableEffect(currentLayout, read(selectedState)) {
        expansionState.value = false
        onDispose { }
    }

    // Also runs on first composition, but the hover flow's first emission (not hovered) clears the
    // flag about 100 ms later.
    DisposableEffect(read(selectedState)) {
        clicked = true
        onDispose { }
    }

    // After a collapse, waits out the exit animation and then moves the current layout to the
    // front. sortedBy on a Boolean is stable and puts false first, so [A, B, C] with C current
    // becomes [C, A, B]. While the toolbar is expanded nothing is reordered, so buttons don't jump
    // under the pointer.
    LaunchedBackgroundEffect(expansionState.value) {
        if (!expansionState.value) {
            delay(ToolbarAnimationDuration)
        } else return@LaunchedBackgroundEffect
        // Put the current layout first
        availableLayouts = availableLayouts.sortedBy { it != currentLayout }
    }

    FloatingToolbar(
        modifier = Modifier
            .mouseBlocker()
            .hoverable(hoverSource),
        border = if (isHovered) theme[ThemeKeys.border] else Color.Unspecified
    ) {
        // Each button is keyed by its layout through scope, so its animation state follows the
        // layout when the list is reordered. When collapsed, only the current layout's button
        // stays visible.
        for (layout in availableLayouts) {
            scope(layout) { composable {
                val isCurrent = layout == currentLayout
                AnimatedVisibility(
                    visible = expansionState.value || isCurrent,
                    enter = fadeIn(layoutActionsFloatingToolbarAnimationSpec())
                            + expandHorizontally(layoutActionsFloatingToolbarAnimationSpec()),
                    exit = fadeOut(layoutActionsFloatingToolbarAnimationSpec())
                            + shrinkHorizontally(layoutActionsFloatingToolbarAnimationSpec())
                ) {
                    ActionButton(layout, isCurrent, selectedState, layoutState)
                }
            } }
        }
    }
}

/**
 * Registers the editor context actions. The three layout actions pick a mode and force the preview
 * on. The toggle action collapses the toolbar and flips the preview on or off without changing the
 * mode.
 */
private fun ActionRegistrar.previewSplitActions(
    mode: StateCell<PreviewSplitMode>,
    selected: StateCell<Boolean>,
    expansion: MutableState<Boolean>
) {
    action(PreviewSplitActionIds.SplitDown.id, "Split Preview Down") {
        callback {
            mode.update { PreviewSplitMode.SplitDown }
            selected.update { true }
        }
    }
    action(PreviewSplitActionIds.SplitRight.id, "Split Preview Right") {
        callback {
            mode.update { PreviewSplitMode.SplitRight }
            selected.update { true }
        }
    }
    action(PreviewSplitActionIds.ShowPreviewOnly.id, "Show Preview Only") {
        callback {
            mode.update { PreviewSplitMode.PreviewOnly }
            selected.update { true }
        }
    }
    action(PreviewSplitActionIds.TogglePreview.id, "Toggle Preview") {
        callback {
            expansion.value = false
            selected.update { !it }
        }
    }
}

@Composable
private fun NoriaContext.ActionButton(
    layout: PreviewSplitMode,
    active: Boolean = true,
    selectedState: StateCell<Boolean>,
    layoutState: StateCell<PreviewSplitMode>
) {
    // The tooltip is given the toggle action's id alongside the mode's text, whichever layout the
    // button stands for.
    iconToggleButton(
        iconKey = when (layout) {
            PreviewSplitMode.SplitDown -> IconKeys.Plugins.Preview.splitDown
            PreviewSplitMode.PreviewOnly -> IconKeys.Plugins.Preview.imageLarge
            PreviewSplitMode.SplitRight -> IconKeys.Plugins.Preview.splitRight
        },
        modifier = Modifier.tooltip(
            when (layout) {
                PreviewSplitMode.SplitDown -> "Show Preview Below"
                PreviewSplitMode.PreviewOnly -> "Show Preview Only"
                PreviewSplitMode.SplitRight -> "Show Preview on the Right"
            },
            PreviewSplitActionIds.TogglePreview.id,
        ).padding(2.dp),
        selectedState = selectedState,
        active = active,
        onClick = {
            layoutState.update { layout }
        }
    )
}

/**
 * selectedState defaults to a local cell starting at false when no shared state is passed.
 */
@Composable
private fun NoriaContext.iconToggleButton(
    iconKey: ThemeKey<String>,
    modifier: Modifier = Modifier,
    selectedState: StateCell<Boolean> = state { false },
    active: Boolean = true,
    onClick: HandlerScope.() -> Unit = {}
) {
    // Hover is only set when the pointer enters with no button pressed, so dragging across the
    // toolbar does not highlight icons.
    var hovered by remember { mutableStateOf(false) }
    withModifier(
        Modifier
            .onPointerEvent(PointerEventType.Enter) { pointerEvent ->
                if (!pointerEvent.buttons.areAnyPressed) {
                    hovered = true
                }
            }
            .onPointerEvent(PointerEventType.Exit) { hovered = false }
    ) { composable {
        // Background colors are cleared and the icon color alone shows state: default color when
        // hovered or when this is the active button and the preview is on, disabled color
        // otherwise.
        val style = ghostToggleButtonStyle().let {
            it.copy(
                decorations = it.decorations.copy(
                    iconColors = mapOf(
                        "icon" to theme[
                            if (hovered || (active && read(selectedState))) ThemeKeys.ghostButtonOffTextDefault
                            else ThemeKeys.ghostButtonOffTextDisabled
                        ]
                    )
                ),
                unselectedColors = it.unselectedColors.copy(Color.Unspecified, Color.Unspecified, Color.Unspecified),
                selectedColors = it.selectedColors.copy(Color.Unspecified, Color.Unspecified, Color.Unspecified)
            )
        }
        // ToggleButton is always told it is selected; the real on/off look comes from the icon
        // color computed above.
        ToggleButton(
            iconKey,
            modifier,
            style = style,
            focusable = false,
            selected = true
        ) {
            // Clicking the current layout's button toggles the preview; clicking any other button
            // turns the preview on, then onClick switches the layout.
            selectedState.update { if (active) !it else true }
            onClick()
        }
    } }
}

@Composable
private fun NoriaContext.FloatingToolbar(
    modifier: Modifier = Modifier,
    border: Color = theme[ThemeKeys.border],
    content: @Composable() RowScope.() -> Unit
) {
    // Draws a 32 dp high rounded island with 4 dp side padding; the border color is supplied by
    // the caller, and the floating toolbar shows it only while hovered.
    Row(
        modifier = modifier
            .surface(
                theme[ThemeKeys.islandBackground],
                Thickness.regular,
                border,
                RoundedCornerShape(6.dp)
            )
            .padding(horizontal = 4.dp)
            .height(32.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        content()
    }
}

@Composable
fun NoriaContext.previewSplitWithFileStatus(
    editor: EditorLayoutEntity,
    options: RenderOptions,
    splitModeState: PreviewSplitModeStateEntity,
    splitModePreviewState: PreviewSplitModeStateEntity,
    builder: @Composable NoriaContext.(
        StateCell<PreviewSplitMode>,
        StateCell<Boolean>
    ) -> Unit
) {
    // Goto-panel and interline previews use their own state entity, so changing the layout there
    // does not affect the normal editor, and vice versa.
    val splitModeStateEntity =
        if (options.location != RenderLocation.GotoPanelPreview && options.location != RenderLocation.PlacesInterlinePreview)
            splitModeState
        else splitModePreviewState

    // Reads fall back to SplitRight when the entity no longer exists, and writes are dropped in
    // that case instead of touching a removed entity.
    val localPreviewSplit = dbCell(
        {
            splitModeStateEntity.takeIfExists()?.previewSplitMode ?: PreviewSplitMode.SplitRight
        },
        {
            if (splitModeStateEntity.exists()) {
                splitModeStateEntity[PreviewSplitModeStateEntity.PreviewSplitModeAttr] = it
            }
        }
    )

    // Same pattern for the selected flag, which falls back to false (preview off) for a removed
    // entity.
    val localSelectedState = dbCell(
        {
            splitModeStateEntity.takeIfExists()?.selected ?: false
        },
        {
            if (splitModeStateEntity.exists()) {
                splitModeStateEntity[PreviewSplitModeStateEntity.SelectedAttr] = it
            }
        }
    )

    previewSplitWithFileStatus(
        editor = editor,
        options = options,
        mode = localPreviewSplit,
        selected = localSelectedState,
        builder = builder
    )
}

@Composable
fun NoriaContext.previewSplitWithFileStatus(
    editor: EditorLayoutEntity,
    options: RenderOptions,
    mode: StateCell<PreviewSplitMode>,
    selected: StateCell<Boolean>,
    builder: @Composable NoriaContext.(
        StateCell<PreviewSplitMode>,
        StateCell<Boolean>
    ) -> Unit
) {
    // Shared by the toolbar and the toggle context action so both can collapse the same toolbar.
    val expansionState = remember { mutableStateOf(false) }

    val scope = LocalPluginScope.current

    // True for goto-panel and interline previews, for read-only documents, or when the preview is
    // shown to the right. For example, a writable document in SplitRight with the preview on gives
    // true, while the same document in SplitDown gives false.
    val showCustomFileStatus = options.location == RenderLocation.GotoPanelPreview
        || options.location == RenderLocation.PlacesInterlinePreview
        || !editor.editor.document.writable
        || (read(mode) == PreviewSplitMode.SplitRight && read(selected))

    // Runs again only when the flag changes, sending the editor and the new value in an async
    // change through the plugin scope.
    sideEffect(showCustomFileStatus) {
        scope.changeAsync(
            change = PreviewSplitPreviewSplitWithFileStatusClosure1x1(editor, showCustomFileStatus)
        )
    }

    // Null for the two preview locations and when no ProblemsViewRendererEntity exists; otherwise
    // it wraps the first renderer found and draws nothing while showCustomFileStatus is false.
    val customFileStatusAndProblemsView: (NoriaContext.(ProblemsViewParams) -> Unit)? =
        if (options.location != RenderLocation.GotoPanelPreview
            && options.location != RenderLocation.PlacesInterlinePreview
        ) {
            ProblemsViewRendererEntity.all().firstOrNull()?.let { renderer ->
                fun NoriaContext.(problemsViewParams: ProblemsViewParams) {
                    if (showCustomFileStatus) {
                        with(renderer.renderer) {
                            render(problemsViewParams)
                        }
                    }
                }
            }
        } else {
            null
        }

    // Context actions are attached to the whole area, so they work anywhere over the editor and
    // not only over the toolbar.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .contextActions(buildActions {
                previewSplitActions(
                    mode = mode,
                    selected = selected,
                    expansion = expansionState
                )
            }),
        shouldHandleMouseOverRecursively = true
    ) {
        builder(mode, selected)

        // False with no renderer lambda, always true for read-only documents, and otherwise
        // follows the showFileStatus setting. The result also sets the toolbar's top offset.
        val fileStatusVisible = if (customFileStatusAndProblemsView != null) {
            if (editor.editor.document.writable) {
                memo { showFileStatus }
            } else true
        } else false

        if (fileStatusVisible) {
            boundary {
                customFileStatusAndProblemsView?.invoke(this, ProblemsViewParams(editor.editor))
            }
        }

        // The toolbar is hidden while the problems view is open; otherwise it floats in the
        // top-end corner over the builder's content.
        if (!editor.editor.isProblemsViewOpen) {
            Box(
                modifier = Modifier.matchParentSize(),
                contentAlignment = Alignment.TopEnd
            ) {
                LayoutActionsFloatingToolbarContainer(
                    fileStatusVisible = fileStatusVisible,
                    layoutState = mode,
                    selectedState = selected,
                    expansionState = expansionState
                )
            }
        }
    }
}

/**
 * Used both for the show/hide tweens and for the wait before reordering, so reordering starts once
 * the collapse animation has had time to finish.
 */
private val ToolbarAnimationDuration: Duration = 170.milliseconds
/**
 * Re-queries the frontend setting on every read; the caller wraps it in memo.
 */
private val showFileStatus: Boolean
    get() = queryFrontendSettings(EditorRenderingSettingsKeys.showFileStatus)

/**
 * Converts the shared duration to whole milliseconds for tween; generic so the same spec fits fade
 * and expand/shrink transitions.
 */
private fun <T> layoutActionsFloatingToolbarAnimationSpec() = tween<T>(ToolbarAnimationDuration.toInt(DurationUnit.MILLISECONDS))
