/*
 * Renders editor tab headers for three kinds of views: files addressed by a FileAddress, scratch
 * documents, and documents without a file. Each public entry point builds a label and a text
 * color, then delegates to the private fileTabHeader. That function draws the icon and the label,
 * an alert icon when local history failed to save, and added/deleted line counts. For files, the
 * label gets a dirty marker and a conflict suffix, and the color comes from VCS status, falling
 * back to the active/focused/hovered tab color. The file variant also stores a random token on the
 * address on first composition and releases it in the plugin scope when the header is destroyed.
 */
package fleet.frontend.ui.layout

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.entity

import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.common.document.DocumentFileEntity
import fleet.common.document.ScratchDocumentEntity
import fleet.compose.foundation.focusData
import fleet.compose.theme.launchOnce
import fleet.compose.theme.theme
import fleet.compose.theme.components.withTooltip
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.LocalPluginScope
import fleet.frontend.VcsStatus
import fleet.frontend.fsd.fileIcon
import fleet.frontend.layout.lookupDisambiguatedFileTabName
import fleet.frontend.layout.ViewHeaderState
import fleet.frontend.navigation.ViewClosingPolicy
import fleet.frontend.ui.tabs.tabHeader
import fleet.util.UID

import kotlinx.coroutines.launch

import noria.NoriaContext
import noria.composable
import noria.memo
import noria.onDestroy
import noria.model.ThemeKey
import noria.ui.withModifier
import noria.ui.core.boundary

@Composable
fun NoriaContext.fileTabHeader(
  fileAddress: FileAddress,
  customIcon: ThemeKey<String>?,
  closingPolicy: ViewClosingPolicy,
  state: ViewHeaderState,
  isPreview: Boolean,
  isDeleted: Boolean,
) {
  boundary { composable {
    // Null when no document entity exists for this address, in which case the dirty and conflict
    // flags fall back to false and no diff counts are drawn.
    val documentFile = entity(DocumentFileEntity.fileAddressAttr, fileAddress) as DocumentFileEntity?
    val isDirty = memo {
      documentFile?.isDirty() ?: false
    }
    val hasConflict = documentFile?.conflict != null
    val vcsStatus = memo { vcsStatusOf(fileAddress) }
    val fileName = lookupDisambiguatedFileTabName(fileAddress)
    val localPluginScope = LocalPluginScope.current
    // Remembered so the same token survives recomposition: launchOnce stores it on the address
    // once, and onDestroy later releases exactly that token through a coroutine in the captured
    // plugin scope.
    val opaqueToken = remember { UID.random() }
    launchOnce {
      fileAddress.data.set(opaqueToken)
    }
    onDestroy {
      localPluginScope.launch {
        releaseOpenedFile(opaqueToken)
      }
    }
    // For example, "Main.kt" that is both dirty and conflicting becomes "Main.kt • (conflict)";
    // the marker trails the name here but leads it for scratch tabs.
    val text = fileName + (if (isDirty) " •" else "") + (if (hasConflict) " (conflict)" else "")
    val textColor = gitTabTextColor(vcsStatus, state)
    // focusData publishes the address under FileAddressDataKey for focus-based lookups, and
    // propagateMinConstraints hands the Box's minimum size down to the header.
    androidx.compose.foundation.layout.Box(Modifier.focusData { put(FileAddressDataKey, fileAddress) }, propagateMinConstraints = true) {
      fileTabHeader(
        documentFile,
        text,
        textColor,
        customIcon,
        closingPolicy,
        state,
        isPreview,
        isDeleted
      )
    }
  } }
}

/**
 * Shared renderer; a null document skips the local-history alert and the diff counts entirely.
 */
@Composable
private fun NoriaContext.fileTabHeader(
  document: DocumentEntity? = null,
  displayName: String,
  textColor: Color,
  icon: ThemeKey<String>?,
  closingPolicy: ViewClosingPolicy,
  state: ViewHeaderState,
  isPreview: Boolean,
  isDeleted: Boolean,
) {
  Row {
    tabHeader(
      state,
      iconRenderer = icon?.let { { Icon(it, Modifier, size = 16.dp) } },
      closingPolicy = closingPolicy,
      isPreview = isPreview,
    ) { style, _ ->
      if (isDeleted) {
        // Deleted files are faded to 70% opacity and struck through, and ignore the italic tab
        // style.
        Text(displayName, modifier = Modifier.graphicsLayer { alpha = 0.7f }, textDecoration = TextDecoration.LineThrough, color = textColor, maxLines = 1, overflow = TextOverflow.Ellipsis)
      }
      else {
        Text(displayName, color = textColor, fontStyle = if (style.italic) FontStyle.Italic else null, maxLines = 1, overflow = TextOverflow.Ellipsis)
      }
      if (document != null) {
        val diffWithLocalHistory = LocalHistoryDiffViewModel.diffWithLocalHistory(document.entityRef)
        val diffWithVcs = VcsDiffViewModel.diffWithVcs(document.entityRef)
        // Only the first LocalHistoryFailedToSave error is shown, as an alert icon whose tooltip
        // carries its message.
        document.entityErrors().filterIsInstance<DocumentError.Storage.LocalHistoryFailedToSave>().firstOrNull()?.let {
          Tooltip(it.error.message()) {
            Icon(FleetIcons.Alert_diamond, Modifier.size(16.dp), tint = LocalContentColor.current)
          }
        }
        // The VCS diff wins only when its second component reports hasMore(); otherwise the
        // local-history diff is used, and either may be null.
        val diff = if (diffWithVcs?.second?.hasMore() == true) diffWithVcs.first
        else diffWithLocalHistory?.first
        // Counts appear only when the diff's first buffer resolves to a line count; the tooltip
        // then reads, e.g., "3 / 1" for three added and one deleted.
        if (diff?.first?.multiResolveBufferRepresentation()?.lineCount?.value != null) {
          Tooltip("${diff.second().added} / ${diff.second().deleted}") {
            Text(diff.second().added.toString(), color = theme[ThemeKeys.gitDiffTextAdded])
            WithSpace()
            Text(diff.second().deleted.toString(), color = theme[ThemeKeys.gitDiffTextDeleted])
          }
        }
      }
    }
  }
}

@Composable
fun NoriaContext.scratchFileHeader(
  title: String,
  scratch: ScratchDocumentEntity,
  closingPolicy: ViewClosingPolicy,
  state: ViewHeaderState,
  isPreview: Boolean,
) {
  // Prefixes a dot when the scratch holds any text: an empty scratch titled "Notes" shows "Notes",
  // a non-empty one "• Notes".
  val label = (if (scratch.document.text.charCount > 0L) "• " else "") + title
  withTooltip(title) {
    fileTabHeader(
      scratch.document,
      label,
      tabTextColor(state),
      icon = fileIcon(scratch.document),
      closingPolicy = closingPolicy,
      state = state,
      isPreview = isPreview,
      isDeleted = false,
    )
  }
}

@Composable
fun NoriaContext.documentWithoutFileHeader(
  displayName: String,
  document: DocumentEntity,
  closingPolicy: ViewClosingPolicy,
  state: ViewHeaderState,
  isPreview: Boolean,
) {
  withTooltip(displayName) {
    fileTabHeader(
      document,
      displayName,
      tabTextColor(state),
      icon = fileIcon(document),
      closingPolicy = closingPolicy,
      state = state,
      isPreview = isPreview,
      isDeleted = false,
    )
  }
}

/**
 * Checked in order, so an active tab never shows the hover color, and focus only matters while the
 * tab is active.
 */
@Composable
private fun NoriaContext.tabTextColor(state: ViewHeaderState): Color =
  if (state.active && state.focused) {
    theme[ThemeKeys.tabTextSelectedFocused]
  }
  else if (state.active) {
    theme[ThemeKeys.tabTextSelected]
  }
  else if (state.hovered) {
    theme[ThemeKeys.tabTextHovered]
  }
  else {
    theme[ThemeKeys.tabTextDefault]
  }

/**
 * Untracked and Added share the added color; every other status falls back to the plain tab color
 * for the header state.
 */
@Composable
fun NoriaContext.gitTabTextColor(status: VcsStatus, state: ViewHeaderState): Color =
  when (status) {
    VcsStatus.Untracked -> theme[ThemeKeys.gitDiffTextAdded]
    VcsStatus.Added -> theme[ThemeKeys.gitDiffTextAdded]
    VcsStatus.Modified -> theme[ThemeKeys.gitDiffTextModified]
    VcsStatus.Conflict -> theme[ThemeKeys.gitDiffTextConflict]
    else -> tabTextColor(state)
  }
