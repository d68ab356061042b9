/*
 * Represents one file place as a node in the places tree and holds its child nodes. The place
 * decides three things: the node's title, whether the rendered row carries focus data, and the
 * view location used for navigation. toTreeItem hands row rendering to the shared tree-item
 * builder, which calls back with a Box around the closures. navigate starts opening the file in
 * pluginScope and does not wait for it to finish.
 */
package fleet.frontend.ui.places

import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import fleet.api.FileDescriptor
import fleet.api.name
import fleet.common.document.documentFileEntity
import fleet.common.document.lookupDocument
import fleet.common.document.scratch
import fleet.common.places.Place
import fleet.common.places.PlaceEntity
import fleet.common.places.fileAddress
import fleet.compose.foundation.focusData
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.frontend.actions.windowEntity
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.navigation.fileViewId
import fleet.frontend.navigation.toFileViewLocation
import fleet.frontend.places.PlacesTreeNode
import fleet.frontend.places.toTreeItem
import fleet.kernel.plugins.PluginScope
import fleet.navigation.common.api.ViewLocation
import fleet.util.bifurcan.List

import kotlinx.coroutines.launch

import androidx.compose.runtime.currentComposer
import noria.NoriaBoxScope
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemOpts

internal data class File(
  val place: Place,
  val fileAddressPresentation: String,
  val children: fleet.util.bifurcan.List<PlacesTreeNode>,
  private val pluginScope: PluginScope
) : PlacesTreeNode {
  val priority = 2L

  /**
   * A File with no children reports zero items.
   */
  override val itemsCount = children.sumOf { it.itemsCount }

  /**
   * Computed once, at construction. For a file descriptor, an open document's scratch title comes
   * first, then the name of the document's file address. The descriptor's own name is used when no
   * document is found or both are null.
   */
  internal val title: String = when (place) {
    is Place.FileDescriptor -> {
      val fileDescriptor = place.fileDescriptor
      when (fileDescriptor) {
        is FileDescriptor ->
          lookupDocument(fileDescriptor.address)?.let { document ->
            document.scratch?.title ?: document.documentFileEntity?.fileAddress?.name
          }
          ?: fileDescriptor.name
      }
    }
    is Place.LazyLocation -> place.lazyLocation.title
  }

  /**
   * The trailing lambda supplies the row content. propagateMinConstraints passes the Box's minimum
   * size down to the closure's content.
   */
  override fun toTreeItem(itemCellColors: (NoriaContext, ItemOpts) -> ItemCellColors,
                          backgroundColor: Color,
                          itemActionsRenderFn: NoriaContext.(place: PlaceEntity, path: TreePath, opts: TreeItemOpts) -> Unit) = (
    this.toTreeItem(
      place = place,
      children = children,
      title = title,
      itemCellColors = itemCellColors,
      backgroundColor = backgroundColor,
      itemActionsRenderFn = itemActionsRenderFn) { path, opts ->
      // Focus data is attached only when the place has a file address
      Box(
        modifier = place.fileAddress?.let { fileAddress ->
          Modifier.focusData(FileToTreeItemClosure1x1x1(opts, fileAddress))
        } ?: Modifier,
        propagateMinConstraints = true,
        content = { FileToTreeItemClosure1x2(path, opts, itemCellColors, this@File, backgroundColor)(NoriaBoxScope(currentComposer, this)) })
    }
    )

  /**
   * Any non-File node compares as equal (0) to this one. Files sort by address text first, then by
   * title. For example, "a/x" sorts before "b/x" whatever their titles, and two files under "a/x"
   * sort by title.
   */
  override fun compareTo(other: PlacesTreeNode): Int {
    if (other !is File) {
      return 0
    }

    return when {
      fileAddressPresentation != other.fileAddressPresentation -> fileAddressPresentation.compareTo(
        other.fileAddressPresentation)
      else -> title.compareTo(other.title)
    }
  }

  /**
   * Returns false, without launching anything, when the place has no view location. Otherwise it
   * returns true at once, before the coroutine has navigated. A preview open does not touch the
   * workspace.
   */
  override fun navigate(actionContext: ActionContext, tabGroup: TabGroupEntity?, sourceLayoutEntity: LayoutEntity?, preview: Boolean): Boolean {
    val viewLocation = viewLocation() ?: return false
    pluginScope.launch {
      fleet.frontend.navigation.navigate(viewLocation,
                                         ShowOpts(focus = true,
                                                  preview = preview,
                                                  touchWorkspace = !preview,
                                                  tabGroup = tabGroup,
                                                  sourceLayoutEntity = sourceLayoutEntity,
                                                  windowEntity = actionContext.windowEntity))
    }
    return true
  }

  /**
   * Null whenever the descriptor or lazy location yields no file view location. Otherwise the
   * result is wrapped under fileViewId.
   */
  override fun viewLocation() = when (place) {
    is Place.FileDescriptor -> place.fileDescriptor.toFileViewLocation()
    is Place.LazyLocation -> place.lazyLocation.toFileViewLocation()
  }?.let { fileViewLocation ->
    ViewLocation(fileViewId, fileViewLocation)
  }

  /**
   * A leaf file is always shown. A file with children is shown only if at least one child is.
   */
  override fun displayed() = children.isEmpty() || children.any { it.displayed() }
}
