package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.BoxScope
import fleet.compose.theme.layout.ProposedSize
import noria.NoriaContext

/** The dialog's content in a frame that only the width resizes. */
internal class HorizontalResizeContent(private val dialogContent: (NoriaContext) -> Unit) : (BoxScope) -> Unit {
  /**
   * The cast holds only when the box scope passed in is also a NoriaContext; any other scope
   * throws ClassCastException.
   */
  override fun invoke(scope: BoxScope) = dialogContent(scope as NoriaContext)
}

/** The width of a proposed size, its height left to the content. */
internal object HorizontalSizeGetter : (ProposedSize) -> ProposedSize {
  /**
   * A null height leaves the height to the content, e.g. 400 by 300 proposed gives 400 by null.
   */
  override fun invoke(size: ProposedSize): ProposedSize = size.copy(height = null)
}

/** A new width in a proposed size, its height kept. */
internal object HorizontalSizeSetter : (ProposedSize, ProposedSize) -> ProposedSize {
  /**
   * Only the width comes from the new size, so a resize never changes the stored height.
   */
  override fun invoke(old: ProposedSize, new: ProposedSize): ProposedSize = old.copy(width = new.width)
}
