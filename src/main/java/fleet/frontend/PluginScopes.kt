package fleet.frontend

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import fleet.kernel.plugins.PluginScope

/** The scope of the plugin whose UI is being composed. */
val LocalPluginScope: ProvidableCompositionLocal<PluginScope> = staticCompositionLocalOf { error("LocalPluginScope is not provided") }

/**
 * A second name for the same local, so providing either provides both. JvmName sets its JVM getter
 * name to localPluginScope.
 */
@get:JvmName("localPluginScope")
val localPluginScope: ProvidableCompositionLocal<PluginScope> get() = LocalPluginScope
