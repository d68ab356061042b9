/*
 * Routes binary files to a dedicated view type, draws that view's layout, and offers a way to
 * reopen such a file in a regular editor. The dispatcher gives a location under
 * binaryFileViewTypeId only when the file is not a directory, the navigation does not carry the
 * ignoreOpeningAsBinary flag, and the content is binary, or unsure and not of a text-like media
 * type. enforceOpenBinaryInEditor sets that flag and navigates again, so this dispatcher returns
 * null for the second navigation. It then swaps the resulting view into the existing tab inside
 * one change.
 */
package fleet.frontend.ui.previews

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jetbrains.rhizomedb.exists

import fleet.api.FileAddress
import fleet.common.language.detectMediaType
import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.localPluginScope
import fleet.frontend.layout.BinaryFileNavigationParameters
import fleet.frontend.layout.BinaryFileViewEntity
import fleet.frontend.layout.BinaryFileViewLocation
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.binaryFileViewTypeId
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.window
import fleet.frontend.navigation.IsBinary
import fleet.frontend.navigation.NavigationParameters
import fleet.frontend.navigation.fileNavigationDispatcher
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.viewType
import fleet.frontend.ui.editor.distractionFreeModeView
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.navigation.common.api.ViewLocation

import noria.NoriaContext
import noria.ui.withModifier

internal fun ContributionScope.binaryFileView() {
  // The lambda returns null when the parameters have no file address, when the target is a
  // directory, when the ignore flag is set, or when the content is known not to be binary.
  fileNavigationDispatcher(ordinal = 85) { parameters, data ->
    parameters.fileAddress?.let { fileAddress ->
      if (data.isDirectory) {
        null
      }
      else if (parameters.data[BinaryFileNavigationParameters.ignoreOpeningAsBinary] == true) {
        null
      }
      else {
        when (data.isBinary) {
          IsBinary.NO -> {
            null
          }
          // When detection is unsure, media type decides: a file whose type has a syntax or main
          // type "text" gets no binary view.
          IsBinary.UNSURE -> {
            if (isTextLikeFileType(fileAddress)) {
              null
            }
            else {
              ViewLocation(binaryFileViewTypeId,
                           BinaryFileViewLocation(fileAddress,
                                                  parameters))
            }
          }
          else -> {
            ViewLocation(binaryFileViewTypeId, BinaryFileViewLocation(fileAddress, parameters))
          }
        }
      }
    }
  }
  // Registers the view type under the same id the dispatcher returns, so the locations it produces
  // resolve to this view.
  viewType<BinaryFileViewLocation>(typeId = binaryFileViewTypeId, location = BinaryFileViewLocation.serializer(),
                                   BinaryFileLayoutViewBinaryFileViewClosure2)
}

@Composable
internal fun NoriaContext.binaryEditorLayoutEntityView(view: BinaryFileViewEntity) {
  val pluginScope = getCurrent(localPluginScope)
  distractionFreeModeView {
    val modifier = Modifier.fillMaxSize()
      .background(color = getTheme().get(ThemeKeys.islandBackground))
    withModifier(modifier, BinaryFileLayoutViewBinaryEditorLayoutEntityViewClosure1x1(view, pluginScope))
  }
}

// Navigates again while ignoring binary detection, then puts the new view into the tab,
// or removes the tab (and the new view) when either of them no longer exists.
internal suspend fun enforceOpenBinaryInEditor(
  navigationParameters: NavigationParameters,
  tab: TabEntity,
): Unit? {
  // Falls back to the last focused window when the tab has no window.
  val parentWindow = tab.window() ?: lastFocusedWindow()
  // The ignore flag makes the binary dispatcher decline, and the options keep the result out of
  // preview and out of a new tab.
  val newView = navigate(NavigationParameters(
                           navigationParameters.data
                             .update { set(BinaryFileNavigationParameters.ignoreOpeningAsBinary, true) }),
                         ShowOpts(preview = false, opensInNewTab = false, window = parentWindow))

  // Existence is checked inside change because the tab or new view may have gone while navigate
  // was suspended.
  return change {
    if (tab.exists() && newView != null && newView.exists()) {
      tab.replaceContent(newView)
    }
    else {
      // On any failure the tab is deleted along with any new view, so no view is left without a
      // tab.
      delete(tab)
      newView?.let { delete(it) }
    }
  }
}

private fun isTextLikeFileType(fileAddress: FileAddress): Boolean {
  // Returns true if any detected media type has a syntax or main type "text"; an empty detection
  // result gives false.
  return detectMediaType(fileAddress).any { it.syntax != null || it.mainType == "text" }
}
