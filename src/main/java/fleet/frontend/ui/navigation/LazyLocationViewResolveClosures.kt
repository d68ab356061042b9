package fleet.frontend.ui.navigation

import com.jetbrains.rhizomedb.ChangeScope
import fleet.api.RpcResult
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.WindowEntity

/** The provider of the lazy location has no lazy-location service. */
internal class LazyLocationViewResolveLazyLocationAndNavigateClosure3x1(private val tabEntity: LazyLocationViewTabEntity) : (ChangeScope) -> Unit {
  override fun invoke(scope: ChangeScope) {
    // The placeholder may be closed before the failure arrives; then nothing is recorded.
    if (scope.exists(tabEntity)) scope[tabEntity, LazyLocationViewTabEntity.errorMessageAttr] = "The location cannot be opened: its provider cannot resolve it"
  }
}

/** The provider could not resolve the lazy location. */
internal class LazyLocationViewResolveLazyLocationAndNavigateClosure3x2(
  private val tabEntity: LazyLocationViewTabEntity,
  private val failure: RpcResult.Failure,
) : (ChangeScope) -> Unit {
  override fun invoke(scope: ChangeScope) {
    // The failure's message is shown as given, after a fixed prefix.
    if (scope.exists(tabEntity)) scope[tabEntity, LazyLocationViewTabEntity.errorMessageAttr] = "The location cannot be opened: ${failure.message}"
  }
}

/** The placeholder's tab is in a window. */
internal object LazyLocationViewNavigateToResolvedLocationClosure3 : (Pair<TabEntity, WindowEntity?>) -> Boolean {
  /**
   * True only for a tab that has a window.
   */
  override fun invoke(tabAndWindow: Pair<TabEntity, WindowEntity?>): Boolean = tabAndWindow.second != null
}
