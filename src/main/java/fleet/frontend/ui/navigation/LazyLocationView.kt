/*
 * Registers a view type that stands in for a location that is not yet resolved, and renders it
 * centred inside the distraction-free wrapper. Resolving waits for the location's provider to
 * appear, then asks that provider's lazy-location service for a concrete location. On success it
 * navigates there without selecting or focusing, then swaps the result into the placeholder tab.
 * When there is no service or the call fails, the outcome is written to the tab entity in a
 * change.
 */
package fleet.frontend.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.exists
import fleet.api.LazyLocation
import fleet.api.Location
import fleet.api.RpcResult
import fleet.api.navigation.LazyLocationApi
import fleet.common.topology.providerById
import fleet.common.topology.service
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.tab
import fleet.frontend.layout.window
import fleet.frontend.navigation.LazyLocationViewLocation
import fleet.frontend.navigation.RenderLocation
import fleet.frontend.navigation.RenderOptions
import fleet.frontend.navigation.lazyLocationViewTypeId
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.viewEntity
import fleet.frontend.navigation.viewType
import fleet.frontend.ui.editor.distractionFreeModeView
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.rete.collect
import fleet.kernel.rete.filterNotNull
import fleet.kernel.rete.first
import fleet.kernel.rete.query
import noria.NoriaContext

/**
 * The entity is created inside a database change, so callers must be in a suspend context.
 */
internal suspend fun lazyLocationViewTabEntity(): LazyLocationViewTabEntity =
  change(LazyLocationViewLazyLocationViewTabEntityClosure2)

fun ContributionScope.lazyLocationView() {
  // Passing the serializer lets this view type's location be encoded and decoded with the view.
  viewType(lazyLocationViewTypeId, LazyLocationViewLocation.serializer()) {
    setIcon(IconKeys.FileTypes.cSharp)
    Open(LazyLocationViewLazyLocationViewClosure1x1(contributorScope, this))
  }
}

@Composable
internal fun NoriaContext.lazyLocationView(options: RenderOptions, tabEntity: LazyLocationViewTabEntity) {
  // Only the goto-panel preview gets padding; every other render location uses the bare modifier.
  val modifier = if (options.location == RenderLocation.GotoPanelPreview) {
    Modifier.padding(horizontal = 9.dp, vertical = 3.dp)
  } else {
    Modifier
  }

  distractionFreeModeView {
    Box(this, contentAlignment = Alignment.Center, content = LazyLocationViewLazyLocationViewClosure2x1(tabEntity, modifier, options))
  }
}

internal suspend fun resolveLazyLocationAndNavigate(lazyLocation: LazyLocation, tabEntity: LazyLocationViewTabEntity) {
  // The query re-emits as the provider changes; null emissions are dropped, so collection waits
  // until the provider with this id exists.
  query {
    providerById(lazyLocation.providerId)
  }.filterNotNull()
  .collect { provider ->
    val service = provider.service(LazyLocationApi)
    // Without the service, the outcome is recorded on the tab entity and this emission is skipped;
    // a later emission can still resolve.
    if (service == null) {
      change(LazyLocationViewResolveLazyLocationAndNavigateClosure3x1(tabEntity))
      return@collect
    }
    // Success moves on to navigation; Failure is passed with the tab entity into a change.
    when (val result = service.api.resolveLazyLocation(lazyLocation)) {
      is RpcResult.Success ->
        navigateToResolvedLocation(result.value, tabEntity)
      is RpcResult.Failure ->
        change(LazyLocationViewResolveLazyLocationAndNavigateClosure3x2(tabEntity, result))
    }
  }
}

private suspend fun navigateToResolvedLocation(location: Location, tabEntity: LazyLocationViewTabEntity) {
  // Suspends until the view has a tab, then takes the first matching tab and window pair.
  val (tab, window) = query {
    tabEntity.viewEntity()?.tab()?.let { tab -> tab to tab.window() }
  }.filterNotNull().first(LazyLocationViewNavigateToResolvedLocationClosure3)
  // Selection and focus are left alone, and the call can return null.
  val viewEntity = navigate(location, ShowOpts(setSelected = false, window = window!!, requestFocus = false))
  // Put the navigated view into the placeholder tab, or drop both if either is gone.
  change {
    if (tab.exists() && viewEntity != null && viewEntity.exists()) tab.replaceContent(viewEntity)
    else {
      delete(tab)
      viewEntity?.let { delete(it) }
    }
  }
}
