package fleet.frontend.ui.layout.window

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.frontend.IslandsLayoutKeys
import fleet.frontend.PanelsStyle
import fleet.frontend.layout.WindowEntity
import fleet.util.letIf
import noria.NoriaContext
import noria.StateCell
import noria.state
import noria.ui.components.split.SplitModel

// Used here, declared in other parts:
//   private fun connectingToWorkspace(): Boolean
@Composable
private fun NoriaContext.renderWindowGrid(
    window: WindowEntity?,
    isLeftVisible: StateCell<Boolean> = state { true },
    showLeftBorder: State<Boolean>,
    leftSplitLength: StateCell<Dp>? = null,
    isRightVisible: StateCell<Boolean> = state { true },
    rightSplitLength: StateCell<Dp>? = null,
    showRightBorder: State<Boolean>,
    isBottomVisible: StateCell<Boolean> = state { true },
    bottomSplitLength: StateCell<Dp>? = null,
    showBottomBorder: State<Boolean>,
    showMainBorder: State<Boolean>,
    left: @Composable NoriaContext.(SplitModel) -> Unit,
    right: @Composable NoriaContext.(SplitModel) -> Unit,
    main: @Composable NoriaContext.() -> Unit,
    bottom: @Composable NoriaContext.(SplitModel) -> Unit,
) {
    val modifier = Modifier.letIf(IslandsLayoutKeys.panelsStyleKey.current == PanelsStyle.Rounded) {
        if (IslandsLayoutKeys.panelsPreserveSplitterKey.current) {
            it.padding()
        }
        else {
            it.padding(start = 4.dp, end = 4.dp, bottom = 4.dp)
        }
    }
    Box(modifier, propagateMinConstraints = true) {
        Box {
            val leftSplitModel = if (leftSplitLength != null) {
                withSplitModel(leftSplitLength.current,
                               Alignment.CenterStart,
                               key = isLeftVisible.current) { splitModel ->
                    splitModel.attachLengthToTransition()
                    attachSplitModelToTransition(splitModel = splitModel,
                                                 state = isLeftVisible,
                                                 dimension = WIDTH,
                                                 outDecay = spring(
                                                     dampingRatio = DampingRatioNoBouncy,
                                                     stiffness = StiffnessLow,
                                                     visibilityThreshold = Dp.VisibilityThreshold
                                                 ), inDecay = FastOutLinearInEasing, onFinished = {
                            possiblyClearDropSplitter(splitModel)
                        })
                    splitModel.visible.applyState(isLeftVisible)
                    left(splitModel)
                    splitModel
                }
            }
            else {
                left(emptySplitModel)
                null
            }
            if (isLeftVisible.current && showLeftBorder.current) {
                DividerWithDraggableSplitter(leftSplitModel, ROW, Offset.Zero, dragEdge = Stop)
            }
            val rightSplitModel = if (rightSplitLength != null) {
                withSplitModel(rightSplitLength.current,
                               Alignment.CenterEnd,
                               key = isRightVisible.current) { splitModel ->
                    splitModel.attachLengthToTransition()
                    attachSplitModelToTransition(splitModel = splitModel,
                                                 state = isRightVisible,
                                                 dimension = WIDTH,
                                                 outDecay = spring(
                                                     dampingRatio = DampingRatioNoBouncy,
                                                     stiffness = StiffnessLow,
                                                     visibilityThreshold = Dp.VisibilityThreshold
                                                 ), inDecay = FastOutLinearInEasing,
                                                 onFinished = {
                            possiblyClearDropSplitter(splitModel)
                        })
                    splitModel.visible.applyState(isRightVisible)
                    right(splitModel)
                    splitModel
                }
            }
            else {
                right(emptySplitModel)
                null
            }
            Box {
                main()
            }
            if (isRightVisible.current && showRightBorder.current) {
                DividerWithDraggableSplitter(rightSplitModel, ROW, Offset.Zero, Start)
            }
            val bottomSplitModel = if (bottomSplitLength != null) {
                withSplitModel(bottomSplitLength.current,
                               Alignment.BottomStart,
                               key = isBottomVisible.current) { splitModel ->
                    splitModel.visible.applyState(isBottomVisible)
                    splitModel.attachLengthToTransition()
                    attachSplitModelToTransition(splitModel = splitModel,
                                                 state = isBottomVisible,
                                                 dimension = HEIGHT,
                                                 outDecay =
                    spring(dampingRatio = DampingRatioNoBouncy,
                           stiffness = StiffnessLow,
                           visibilityThreshold = Dp.VisibilityThreshold),
                                                 inDecay = FastOutLinearInEasing,
                                                 onFinished = {
                        possiblyClearDropSplitter(splitModel)
                    })
                    bottom(splitModel)
                    splitModel
                }
            }
            else {
                bottom(emptySplitModel)
                null
            }
            if (isBottomVisible.current && showBottomBorder.current) {
                DividerWithDraggableSplitter(bottomSplitModel,
                                             COLUMN,
                                             Offset.Zero,
                                             Stop)
            }
        }
        if (!connectingToWorkspace() && window?.initialized == true) {
            return@Box
        }
        // shown while the workspace is connecting or the window is not initialized yet
        Box(Modifier.matchParentSize(), propagateMinConstraints = true) {
            Column(Modifier.align(Alignment.Center)) {
                TaskView(icon = Icons.Workspace,
                         text = noriaLoc(Loc.WorkspaceClient::connectingToWorkspace),
                         summary = noriaLoc(Loc.WorkspaceClient::connectingToWorkspaceHint),
                         showProgress = true)
            }
        }
    }
}
