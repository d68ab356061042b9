/*
 * Sends files too big for the editor to their own view and lets the user reopen them in a regular
 * editor anyway. The dispatcher in bigFileView claims oversized files, and bigFileViewDefinition
 * builds the view entity with its body and header renderers. The body shows an error message with
 * an "Open anyway" link. That link leads to enforceOpenInEditor, which navigates again with
 * ignoreOpeningAsBig set so this dispatcher declines, then swaps the result into the tab.
 */
package fleet.frontend.ui.previews

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.exists
import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.layout.BigFileNavigationParameters
import fleet.frontend.layout.BigFileViewEntity
import fleet.frontend.layout.BigFileViewLocation
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.bigFileViewTypeId
import fleet.frontend.layout.isFileTooBigToOpenInEditor
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.window
import fleet.frontend.localPluginScope
import fleet.api.FileHash
import fleet.frontend.layout.SeenFile
import fleet.frontend.layout.fileName
import fleet.frontend.layout.tab
import fleet.frontend.navigation.NavigationParameters
import fleet.frontend.navigation.ViewDefinition
import fleet.frontend.navigation.viewEntity
import fleet.frontend.ui.navigation.errorViewView
import fleet.kernel.plugins.PluginScope
import noria.composable
import noria.model.ActionContext
import noria.ui.events.HandlerScope
import noria.ui.text.Link
import java.nio.file.Path
import fleet.frontend.navigation.fileNavigationDispatcher
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.viewType
import fleet.frontend.ui.editor.distractionFreeModeView
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.navigation.common.api.ViewLocation
import noria.NoriaContext
import noria.ui.withModifier

fun ContributionScope.bigFileView() {
  // Returns a location only for a non-directory with a known size that isFileTooBigToOpenInEditor
  // rejects; a null from any branch (no address, directory, flag set, unknown size) means this
  // dispatcher does not claim the navigation.
  fileNavigationDispatcher(ordinal = 110) { nav, navData ->
    val address = nav.fileAddress ?: return@fileNavigationDispatcher null
    when {
      navData.isDirectory -> null
      // enforceOpenInEditor sets this flag; without it, the reopen would land in the big-file view
      // again.
      nav.data[BigFileNavigationParameters.ignoreOpeningAsBig] == true -> null
      else -> navData.fileSize?.let { fileSize ->
        if (isFileTooBigToOpenInEditor(fileSize)) ViewLocation(bigFileViewTypeId, BigFileViewLocation(address, nav)) else null
      }
    }
  }
  // Uses the same type id the dispatcher returns, so its BigFileViewLocation is serialized with
  // this serializer and built by bigFileViewDefinition.
  viewType(bigFileViewTypeId, location = BigFileViewLocation.serializer(), renderer = bigFileViewDefinition)
}

@Composable
internal fun fileTooBigEditorLayoutEntityView(noriaContext: NoriaContext, view: BigFileViewEntity) {
  // The plugin scope is read during composition and passed down so the link handler can later
  // launch its saga in it.
  val pluginScope = noriaContext.getCurrent(localPluginScope)
  with(noriaContext) {
    distractionFreeModeView {
      withModifier(Modifier.fillMaxSize().background(getTheme().get(ThemeKeys.islandBackground))) {
        bigFileEditorContent(view, pluginScope)
      }
    }
  }
}

// Reopens the file in a regular editor, bypassing the big-file view, and puts the new view into the tab.
internal suspend fun enforceOpenInEditor(
  navigationParameters: NavigationParameters,
  tab: TabEntity,
) {
  // A tab that has no window falls back to the last focused window.
  val window = tab.window() ?: lastFocusedWindow()
  // Builds new parameters from the original data plus ignoreOpeningAsBig = true, which makes the
  // check in bigFileView return null.
  val parameters = NavigationParameters(navigationParameters.data.mut().apply { set(BigFileNavigationParameters.ignoreOpeningAsBig, true) }.build())
  val newView = navigate(parameters, ShowOpts(preview = false, opensInNewTab = false, window = window))
  change {
    // navigate suspends, so the tab or the new view may be gone by now; both are checked inside
    // this transaction before the swap.
    if (tab.exists() && newView != null && newView.exists()) {
      tab.replaceContent(newView)
    }
    else {
      // If the swap cannot happen, the tab is deleted, along with any view the navigation created,
      // so neither is left without the other.
      delete(tab)
      newView?.let { delete(it) }
    }
  }
}

/** A big-file view as it opens: the file as seen now, drawn by [BigFileEditorRenderer] under its [BigFileTabHeaderRenderer]. */
internal val bigFileViewDefinition: ViewDefinition<BigFileViewLocation> = ViewDefinition { builder ->
  val location = builder.location
  val view = builder.new(BigFileViewEntity) {
    // Records the file's hash as computed from its local path when the view is built.
    it[BigFileViewEntity.fileEntityAttr] = SeenFile(location.fileAddress, FileHash.of(Path.of(location.fileAddress.path.path)))
    // Kept so enforceOpenInEditor can repeat the original navigation.
    it[BigFileViewEntity.originalNavigationParametersAttr] = location.navigationParameters
  }
  builder.userEntity = view
  builder.displayName = location.fileAddress.fileName
  builder.render(BigFileEditorRenderer(view))
  builder.header { render(BigFileTabHeaderRenderer(view)) }
}

/** The message that the file is too big for the editor, and in a tab, the link that opens it there anyway. */
internal fun NoriaContext.bigFileEditorContent(view: BigFileViewEntity, pluginScope: PluginScope) = composable {
  errorViewView(errorMessage = "The file is too large to be opened in the editor") {
    // The link appears only while the view sits in a tab, because enforceOpenInEditor needs that
    // tab to replace its content.
    viewEntity(view)?.tab()?.let { tab ->
      val handler = FileTooBigLinkHandler(pluginScope, view, tab)
      // A click runs the handler with an empty action context.
      Link("Open anyway") { handler(HandlerScope(ActionContext.EMPTY)) }
    }
  }
}
