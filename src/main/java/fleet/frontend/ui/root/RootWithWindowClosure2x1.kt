/*
 * Maps a window entity to its id paired with its expectingToBeReused flag.
 */
package fleet.frontend.ui.root

import fleet.frontend.layout.WindowEntity

internal object RootWithWindowClosure2x1 : Function1<WindowEntity, Pair<Long, Boolean>> {
  override fun invoke(windowEntity: WindowEntity): Pair<Long, Boolean> = windowEntity.id to windowEntity.expectingToBeReused
}
