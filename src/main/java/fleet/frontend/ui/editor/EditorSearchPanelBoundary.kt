/*
 * Renders the editor's find-and-replace panel into a NoriaContext. It works out from the allowed
 * search modes whether replace can be toggled or is the only mode, and turns the session's error
 * flag into Compose state. It creates one focus requester per control. These values go to
 * EditorSearchPanelEditorSearchPanelClosure2x1 inside a fixed-width Row. The Row blocks mouse
 * events, scopes focus traversal, focuses the find field on entry, and offers context actions that
 * expand or hide the replace section.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import noria.composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import fleet.compose.foundation.contextActions
import fleet.compose.foundation.defaultFocusOnEnter
import fleet.compose.foundation.focusTraversalScope
import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.testData
import fleet.frontend.editor.SearchMode
import fleet.frontend.editor.TextSearchEditor
import fleet.frontend.editor.TextSearchSessionEntity
import fleet.frontend.localPluginScope
import fleet.util.EnumSet
import androidx.compose.runtime.currentComposer
import noria.NoriaContext
import noria.NoriaRowScope
import noria.impl.effectCoroutineContextCompositionLocal
import noria.remember
import noria.ui.components.mouseBlocker

/**
 * As a function of NoriaContext, an instance can be passed wherever a (NoriaContext) -> Unit
 * renderer is expected.
 */
internal class EditorSearchPanelBoundary(
  private val session: TextSearchSessionEntity,
  private val availableSearchModes: EnumSet<SearchMode>,
  private val modifier: Modifier,
  private val editor: State<TextSearchEditor>,
) : (NoriaContext) -> Unit {
  override fun invoke(noriaContext: NoriaContext) {
    noriaContext.composable { with(noriaContext) {
      // Keyed on session, so a new session gets a fresh subscription; until the first value
      // arrives, hasError reads false.
      val hasError = remember(session) {
        session.hasError()
      }.collectAsState(false, getCurrent(effectCoroutineContextCompositionLocal))
      // With only REPLACE allowed, onlyReplaceMode is true and includeReplace false, so the
      // section is always shown. With REPLACE plus another mode, it shows only while
      // session.isReplaceActive() is true. Without REPLACE, it never shows.
      val onlyReplaceMode = availableSearchModes == EnumSet.of(SearchMode.REPLACE)
      val includeReplace = (SearchMode.REPLACE in availableSearchModes && !onlyReplaceMode)
      val replaceSectionVisible =
        (includeReplace && (session.isReplaceActive())) || onlyReplaceMode
      // Each requester is remembered, so the same instance survives recomposition and focus
      // requests keep reaching the same control.
      val findFieldFocusRequester = remember { FocusRequester() }
      val replaceFieldFocusRequester = remember { FocusRequester() }
      val prevFocusRequester = remember { FocusRequester() }
      val nextFocusRequester = remember { FocusRequester() }
      val caseFocusRequester = remember { FocusRequester() }
      val wordFocusRequester = remember { FocusRequester() }
      val regexFocusRequester = remember { FocusRequester() }
      val closeFocusRequester = remember { FocusRequester() }
      val replaceOneFocusRequester = remember { FocusRequester() }
      val replaceAllFocusRequester = remember { FocusRequester() }
      val toggleReplaceFocusRequester = remember { FocusRequester() }

      // Replace-only targets take part in focus traversal only while the replace section is shown
      val focusTargets = listOfNotNull(
        findFieldFocusRequester,
        replaceFieldFocusRequester.takeIf { replaceSectionVisible },
        prevFocusRequester,
        nextFocusRequester,
        caseFocusRequester,
        wordFocusRequester,
        regexFocusRequester,
        closeFocusRequester,
        replaceOneFocusRequester.takeIf { replaceSectionVisible },
        replaceAllFocusRequester.takeIf { replaceSectionVisible },
        toggleReplaceFocusRequester,
      )

      // The plugin scope is handed to both context actions built below.
      val pluginScope = getCurrent(localPluginScope)
      Row(
        modifier
          .testData(SearchWidgetKeys.appeared, Unit)
          .width(450.dp)
          .mouseBlocker()
          .focusTraversalScope()
          .defaultFocusOnEnter(findFieldFocusRequester)
          .background(
            getTheme().get(ThemeKeys.islandBackground),
            SearchPanelShape(
              SearchPanelBackgroundCornerRadius + 2.dp,
              replaceSectionVisible
            )
          )
          .padding(4.dp)
          .contextActions(
            expandReplaceSectionAction(session, pluginScope),
            hideReplaceSectionAction(session, findFieldFocusRequester, pluginScope)
          ),
        verticalAlignment = Alignment.Top,
      ) {
        // The closure lays out the controls from the derived flags and requesters, running in a
        // NoriaRowScope built from the current composer and this Row scope.
        EditorSearchPanelEditorSearchPanelClosure2x1(includeReplace, session, findFieldFocusRequester, toggleReplaceFocusRequester, focusTargets,
          availableSearchModes, onlyReplaceMode, hasError, editor, replaceSectionVisible).invoke(NoriaRowScope(currentComposer, this))
      }
    }
    }
  }
}
