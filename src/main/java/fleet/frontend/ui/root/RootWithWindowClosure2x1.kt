package fleet.frontend.ui.root

import fleet.frontend.layout.WindowEntity

internal object RootWithWindowClosure2x1 : Function1<WindowEntity, Pair<Long, Boolean>> {
  override fun invoke(it: WindowEntity): Pair<Long, Boolean> = (it.id to it.expectingToBeReused)
}
