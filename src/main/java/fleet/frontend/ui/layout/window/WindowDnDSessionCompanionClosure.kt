/*
 * Builds a WindowDnDSession from the given eid.
 */
package fleet.frontend.ui.layout.window

internal object WindowDnDSessionCompanionClosure : (Int) -> WindowDnDSession {
  override fun invoke(eid: Int): WindowDnDSession = WindowDnDSession(eid)
}
