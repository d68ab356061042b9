/*
 * Registers a renderer for NavigationThunkLayoutEntity and defines the tab header used for such
 * entities. The renderer wraps its body in a modifier that publishes the entity's file, when
 * present, to focus data and installs a placeholder focus target tied to the render location. The
 * body is shown through Delayed inside distractionFreeModeView. The header switches on
 * fileAddress: file-backed thunks get the standard file tab header, and the others are built from
 * thunkHeader().
 */
package fleet.frontend.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fleet.compose.foundation.focusData
import fleet.compose.foundation.placeholderFocusTarget
import fleet.compose.theme.components.Delayed
import fleet.compose.theme.components.Icon
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.entityRenderer
import fleet.frontend.layout.ViewHeaderState
import fleet.frontend.navigation.ContextFile
import fleet.frontend.navigation.ContextFileType
import fleet.frontend.navigation.NavigationThunkLayoutEntity
import fleet.frontend.navigation.ViewClosingPolicy
import fleet.frontend.ui.editor.distractionFreeModeView
import fleet.frontend.ui.layout.fileTabHeader
import fleet.frontend.ui.tabs.tabHeader
import fleet.kernel.plugins.ContributionScope
import androidx.compose.runtime.currentComposer
import noria.NoriaBoxScope
import noria.NoriaContext
import noria.composable
import noria.ui.components.tabs.tabNonJumpingLabelText
import noria.ui.withModifier

fun ContributionScope.navigationThunkView() {
  entityRenderer(NavigationThunkLayoutEntity) { entity, renderLocation ->
    val file = entity.fileAddress
    withModifier(
      Modifier
        .focusData {
          if (file != null) {
            // A null fileAddress puts no Files entry into the focus data.
            put(FleetDataKeys.Files, listOf(ContextFile(file, ContextFileType.File)))
          }
        }
        .placeholderFocusTarget(NavigationThunkViewNavigationThunkViewClosure1x2(renderLocation))
    ) {
      composable { distractionFreeModeView {
        // The current composer and the Delayed receiver are packed into a NoriaBoxScope, which is
        // handed to the closure that builds the delayed content.
        Delayed { NavigationThunkViewNavigationThunkViewClosure1x3x1x1(NoriaBoxScope(currentComposer, this)) }
      } }
    }
  }
}

@Composable
fun NoriaContext.navigationThunkTabHeaderView(
  thunk: NavigationThunkLayoutEntity,
  state: ViewHeaderState,
  isPreview: Boolean,
  closingPolicy: ViewClosingPolicy
) {
  val file = thunk.fileAddress
  if (file != null) {
    // The thunk's own icon is used here rather than one derived from the file.
    fileTabHeader(file, thunk.icon(), closingPolicy, state, isPreview, false)
  }
  else {
    // Without a file, the icon, tooltip and label all come from this header, and no icon is drawn
    // when it has none.
    val header = thunk.thunkHeader()
    tabHeader(
      state,
      {
        header.icon?.let { icon ->
          Icon(icon)
        }
      },
      header.tooltipText,
      closingPolicy,
      isPreview
    ) { style, _ ->
      tabNonJumpingLabelText(header.displayName, style.text, style.italic, style.bold)
    }
  }
}
