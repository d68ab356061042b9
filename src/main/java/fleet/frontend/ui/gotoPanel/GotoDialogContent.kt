package fleet.frontend.ui.gotoPanel

import noria.ui.components.tabs.TabState
import noria.ui.components.tabs.TabStateColors
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import fleet.compose.foundation.contextActions
import fleet.compose.foundation.nonFocusable
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.actionContextCollector
import fleet.compose.theme.testData
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.ui.db.dbCell
import fleet.kernel.plugins.PluginScope
import fleet.util.AtomicRef
import fleet.util.letIf

import noria.Cell
import noria.NoriaContext
import noria.NoriaRowScope
import noria.StateCell
import noria.composable
import noria.model.components.TextInputData
import noria.noriaContext
import noria.set
import noria.ui.components.FocusTargetScope
import noria.ui.components.focusTarget
import noria.ui.core.boundary

@Composable
internal fun ColumnScope.gotoDialogContent(
  gotoPanel: GotoPanel,
  activeScope: GotoProviderFactory<*>,
  currentProvider: GotoProvider<Any>,
  results: Cell<Any?>,
  baseProviders: List<GotoProviderFactory<*>>,
  pluginScope: PluginScope,
  exportType: GotoProvider.ExportType,
  actionContextCollectorRef: AtomicRef<ActionContextCollector?>,
  textInputState: StateCell<TextInputData>,
  optionsState: Map<GotoProviderSearchOption, StateCell<Boolean>>,
  defaultFocusRequester: FocusRequester,
  searching: StateCell<Boolean>,
  pagesState: StateCell<Int>,
  query: String,
) {
  val context = this as NoriaContext

  @Composable
  fun FocusTargetScope.ResultSection() {
    // results are keyed by the active scope so switching scopes resets remembered state
    key(activeScope) {
      val result = read(results)
      if (result != null) {
        val actionContextCollector = remember { ActionContextCollector() }
        actionContextCollectorRef.set(actionContextCollector)
        val previewAction = if (currentProvider.showTogglePreview) togglePreviewAction() else null
        Box(
          Modifier
            .actionContextCollector(actionContextCollector)
            .testData(GotoPanelTestKeys.resultsFocusRef, focusRequester)
            .testData(GotoPanelTestKeys.result, result)
            .letIf(previewAction != null) { it.contextActions(previewAction!!) }
        ) {
          with(currentProvider) {
            this@ResultSection.resultContent(result, optionsState,
                                             GotoPanelGoToPanelDialogContentResultSectionClosure2x1x3x2x1x2x1x1x1x3x1x1(searching, pagesState))
          }
        }
      }
      else {
        actionContextCollectorRef.set(null)
        if (query.isNotEmpty()) {
          gotoPanelHintLabel("Searching\u2026")
        }
      }
    }
  }

  if (gotoPanel.requiresSimplifiedHeader()) {
    context.simplifiedHeader(activeScope) {
      gotoHeaderSuffix(currentProvider, results, exportType, actionContextCollectorRef, searching)
    }
  }
  else {
    val activeBaseProviderState = context.dbCell(
      { GotoPanelGoToPanelDialogContentActiveBaseProviderStateClosure2x1x3x2x1x2x1x1x1(gotoPanel)(this) },
      { GotoPanelGoToPanelDialogContentActiveBaseProviderStateClosure2x1x3x2x1x2x1x1x2(gotoPanel)(this, it) },
    )
    val theme = LocalTheme.current
    Row(Modifier.fillMaxWidth().height(44.dp).padding(start = 6.dp), verticalAlignment = Alignment.CenterVertically) {
      val active = context.read(activeBaseProviderState)
      for (scope in baseProviders) {
        key(scope) {
          val isActive = scope == active
          Box(
            Modifier
              .padding(horizontal = 2.dp)
              .clip(RoundedCornerShape(4.dp))
              .background(if (isActive) theme[ThemeKeys.listItemBackgroundSelected] else Color.Transparent)
              .let { nonFocusable(it) }
              .clickable { if (!isActive) activeBaseProviderState.set(scope) }
              .padding(horizontal = 8.dp, vertical = 4.dp)
          ) {
            noriaContext().gotoPanelTabHeader(scope,
                                              TabStateColors(if (isActive) theme[ThemeKeys.textPrimary] else theme[ThemeKeys.textSecondary], Color.Transparent, Color.Transparent),
                                              if (isActive) TabState.Active else TabState.Inactive)
          }
        }
      }
      androidx.compose.foundation.layout.Spacer(Modifier.weight(1f))
      gotoHeaderSuffix(currentProvider, results, exportType, actionContextCollectorRef, searching)
    }
  }
  Spacer(Modifier.height(4.dp))
  if (currentProvider.showQuery) {
    context.SearchField(gotoPanel.scopes, currentProvider, textInputState, optionsState, Modifier, defaultFocusRequester) {
      if (gotoPanel.baseScope().childScopes.isNotEmpty()) {
        childProviders(gotoPanel.scopes)
      }
      ResultSection()
    }
  }
  else {
    // without a query field the results area itself takes the default focus
    context.focusTarget(Modifier.focusRequester(defaultFocusRequester)) {
      composable { ResultSection() }
    }
  }
}

/** What the header shows at its end: the provider's own suffix, the preview toggle and the export button. */
@Composable
private fun RowScope.gotoHeaderSuffix(currentProvider: GotoProvider<Any>,
                                      results: Cell<Any?>,
                                      exportType: GotoProvider.ExportType,
                                      actionContextCollectorRef: AtomicRef<ActionContextCollector?>,
                                      searching: StateCell<Boolean>) {
  val context = NoriaRowScope(currentComposer, this)
  context.boundary(GotoPanelGoToPanelDialogContentClosure2x1x3x2x1x2x1x2(searching))
  Spacer(Modifier.width(4.dp))
  with(currentProvider) {
    context.headerSuffixContent(context.read(results))
  }
  if (currentProvider.showTogglePreview) {
    context.PreviewButton()
    Spacer(Modifier.width(4.dp))
  }
  context.exportToTabSuffix(exportType, actionContextCollectorRef)
  Spacer(Modifier.width(gotoPanelPadding))
}
