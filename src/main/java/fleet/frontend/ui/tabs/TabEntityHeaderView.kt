package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import fleet.frontend.layout.TabContent
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.ViewHeaderState
import fleet.frontend.layout.displayName
import fleet.frontend.navigation.viewClosingPolicy
import fleet.frontend.ui.layout.fileTabHeader
import fleet.frontend.ui.navigation.viewHeaderView
import noria.NoriaContext
import noria.composable

/**
 * The header of [tab] in [state]: the one its view's type draws where it has a header renderer, else a file tab's as a
 * file header, another's its title.
 */
internal fun NoriaContext.tabEntityHeaderView(tab: TabEntity, state: ViewHeaderState, isPreview: Boolean) = composable {
  val closingPolicy = viewClosingPolicy(tab)
  val fileAddress = tab.fileAddress
  val view = (tab.content as? TabContent.Realized)?.viewEntity
  // A view whose header has its own renderer takes precedence, even when the tab also has a file
  // address.
  if (view != null && view.headerDescriptor.provider().renderer != null) {
    viewHeaderView(view, state, isPreview)
  }
  else if (fileAddress != null) {
    fileTabHeader(fileAddress, null, closingPolicy, state, isPreview, isDeleted = false)
  }
  else {
    tabHeader(state, null, closingPolicy, isPreview) { style, _ -> tabLabelText(tab.title, style) }
  }
}

/** A tab's label in [style]: as wide as in bold, so that it does not move when it turns bold. */
@Composable
internal fun tabLabelText(text: String, style: ViewHeaderStyle) {
  fun textStyle(bold: Boolean) = TextStyle(
    color = style.text,
    fontSize = 13.sp,
    fontWeight = if (bold) FontWeight.SemiBold else FontWeight.Normal,
    fontStyle = if (style.italic) FontStyle.Italic else FontStyle.Normal,
  )
  Box {
    // The invisible bold copy still takes layout space, and the Box is as wide as its widest
    // child, so the label always keeps its bold width.
    BasicText(text, Modifier.alpha(0f), style = textStyle(true), maxLines = 1, overflow = TextOverflow.Clip)
    // Both copies keep to one line and clip, so a long title never wraps and makes the row taller.
    BasicText(text, style = textStyle(style.bold), maxLines = 1, overflow = TextOverflow.Clip)
  }
}
