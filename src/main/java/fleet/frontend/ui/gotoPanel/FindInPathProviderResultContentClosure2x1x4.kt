/*
 * Renders one find-in-path result row by passing the item, its list options and a shared
 * file-to-short-path map to SearchResultItem. The call is wrapped in a matching
 * enterScope/exitScope pair.
 */
package fleet.frontend.ui.gotoPanel

import fleet.api.FileDescriptor
import fleet.frontend.places.FindInPathItem
import noria.NoriaContext
import noria.ui.components.list.ListItemOpts

internal class FindInPathProviderResultContentClosure2x1x4(shortPaths: Map<FileDescriptor, String>) : Function3<NoriaContext, FindInPathItem, ListItemOpts, Unit>{
	/**
	 * The same map is used for every row this instance renders.
	 */
	private val shortPaths: Map<FileDescriptor, String> = shortPaths
  override operator fun invoke(context: NoriaContext, item: FindInPathItem, opts: ListItemOpts) {
    noria.impl.Runtime.enterScope(context, 637)
	  context.SearchResultItem(item, shortPaths, opts)
    noria.impl.Runtime.exitScope(context)
  }
}
