package fleet.frontend.ui.navigation

import noria.NoriaContext

/** No content under the message of an error view. */
internal object ViewDslViewErrorViewViewClosure : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
  }
}
