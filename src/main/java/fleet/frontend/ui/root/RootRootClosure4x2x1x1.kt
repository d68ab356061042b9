/*
 * Builds the scroll configuration for a window and makes it the ambient LocalScrollConfig for the
 * window's content. When invoked, it opens runtime scope 2115. Inside
 * islandsLayoutCompositionLocalSettingsProvider it reads the current LocalScrollConfig and derives
 * a config scaled by scrollSensitivity, with alt-sensitivity scaling and optional latching. That
 * config is remembered in noriaState, keyed by the sensitivity and the latching flag. The
 * remembered config is then provided to RootRootClosure4x2x1x1x1x1, which gets the window entity,
 * icons, builder and test-data registry unchanged.
 */
package fleet.frontend.ui.root

import androidx.compose.foundation.gestures.LocalScrollConfig
import androidx.compose.foundation.gestures.ScrollConfig
import androidx.compose.foundation.gestures.withAltSensitivityScaling
import androidx.compose.foundation.gestures.withLatching
import androidx.compose.foundation.gestures.withSensitivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.runtimeLogger
import fleet.frontend.islandsLayoutCompositionLocalSettingsProvider
import fleet.frontend.layout.WindowEntity
import noria.NoriaContext
import noria.impl.loadAny
import noria.impl.storeAny
import java.util.concurrent.ConcurrentHashMap

internal class RootRootClosure4x2x1x1(
    private val scrollSensitivity: Float,
    private val isScrollLatchingEnabled: Boolean,
    private val windowEntity: WindowEntity,
    private val windowIcons: List<ByteArray>,
    private val windowBuilder: (NoriaContext, WindowEntity) -> Unit,
    private val testDataRegistry: ConcurrentHashMap<Long, WindowTestData>?
) : Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    noria.impl.Runtime.enterScope(context, 2115)
    islandsLayoutCompositionLocalSettingsProvider(
        context,
        noria.impl.Runtime.closure(
            arrayOf(
                scrollSensitivity,
                isScrollLatchingEnabled,
                windowEntity,
                windowIcons,
                windowBuilder,
                testDataRegistry
            ),
            { islandsContext: NoriaContext ->
                val scrollConfig = islandsContext.getCurrent(LocalScrollConfig)
                // Scope 2099 encloses only the remember block, so its two state slots are read and
                // written together and kept apart from the provider's scope 2114.
                noria.impl.Runtime.enterScope(islandsContext, 2099)
                // Remembered scroll config, recomputed when sensitivity or latching changes
                val rememberKey = Pair(scrollSensitivity, isScrollLatchingEnabled)
                // The order of state calls matters: the first load reads the previous key, the
                // store writes the new key into that slot, and the second load reads the
                // previously remembered value from the next slot.
                val storedKey = islandsContext.noriaState?.loadAny()
                islandsContext.noriaState?.storeAny(rememberKey)
                val storedValue = islandsContext.noriaState?.loadAny()
                // The cached config is reused only if the key is equal and a value exists. For
                // example, with (1.5, true) stored and passed again, nothing is rebuilt; a change
                // to (2.0, true) rebuilds the config.
                val remembered: Any? = if (storedKey == rememberKey && storedValue != null) {
                    storedValue
                } else {
                    // Before a stale value is replaced, it is told it is forgotten if it observes
                    // remembering.
                    if (storedValue is RememberObserver) {
                        val state = islandsContext.noriaState
                        if (state != null) {
                            val oldScopesProtected = state.scopesProtected
                            // scopesProtected stays true only for the duration of the callback,
                            // and the finally block restores the prior value even when the
                            // callback throws.
                            state.scopesProtected = true
                            try {
                                try {
                                    storedValue.onForgotten()
                                } catch (throwable: Throwable) {
                                    runtimeLogger.error(
                                        throwable,
                                        "Failed to call onForgotten on $storedValue"
                                    )
                                }
                            } finally {
                                state.scopesProtected = oldScopesProtected
                            }
                        } else {
                            try {
                                storedValue.onForgotten()
                            } catch (throwable: Throwable) {
                                runtimeLogger.error(
                                    throwable,
                                    "Failed to call onForgotten on $storedValue"
                                )
                            }
                        }
                    }
                    val state = islandsContext.noriaState
                    if (state != null) {
                        val oldScopesProtected = state.scopesProtected
                        state.scopesProtected = true
                        try {
                            // The new config is the ambient config with scrollSensitivity applied,
                            // then alt-sensitivity scaling, and latching is added last only when
                            // enabled.
                            val scaled = scrollConfig.withSensitivity(scrollSensitivity).withAltSensitivityScaling()
                            val config = if (isScrollLatchingEnabled) scaled.withLatching() else scaled
                            // onRemembered is sent only when there is state to hold the value, so
                            // an unstored config is never told it was remembered.
                            if (config is RememberObserver && islandsContext.noriaState != null) {
                                try {
                                    config.onRemembered()
                                } catch (throwable: Throwable) {
                                    runtimeLogger.error(
                                        throwable,
                                        "Failed to call onRemembered on $config"
                                    )
                                }
                            }
                            config
                        } finally {
                            state.scopesProtected = oldScopesProtected
                        }
                    } else {
                        // This branch builds the same config as the protected branch, but without
                        // toggling scopesProtected, because there is no state to flag.
                        val scaled = scrollConfig.withSensitivity(scrollSensitivity).withAltSensitivityScaling()
                        val config = if (isScrollLatchingEnabled) scaled.withLatching() else scaled
                        if (config is RememberObserver && islandsContext.noriaState != null) {
                            try {
                                config.onRemembered()
                            } catch (throwable: Throwable) {
                                runtimeLogger.error(
                                    throwable,
                                    "Failed to call onRemembered on $config"
                                )
                            }
                        }
                        config
                    }
                }
                // The chosen config goes into the value slot that the second load reads on the
                // next pass.
                islandsContext.noriaState?.storeAny(remembered)
                // The cast holds because both branches produce a value derived from ScrollConfig.
                val config = remembered as ScrollConfig
                noria.impl.Runtime.exitScope(islandsContext)
                noria.impl.Runtime.enterScope(islandsContext, 2114)
                // Only the window-related values are captured for the nested closure; the scroll
                // settings reach it through LocalScrollConfig.
                CompositionLocalProvider(
                    islandsContext,
                    arrayOf(
                        LocalScrollConfig.provides(config)
                    ),
                    noria.impl.Runtime.closure(
                        arrayOf(
                            windowEntity,
                            windowIcons,
                            windowBuilder,
                            testDataRegistry
                        ),
                        RootRootClosure4x2x1x1x1x1(
                            windowEntity,
                            windowIcons,
                            windowBuilder,
                            testDataRegistry
                        )
                    )
                )
                noria.impl.Runtime.exitScope(islandsContext)
            }
        )
    )
    noria.impl.Runtime.exitScope(context)
  }
}
