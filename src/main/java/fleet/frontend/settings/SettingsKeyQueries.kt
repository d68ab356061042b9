package fleet.frontend.settings

/** This setting's value as of the snapshot in force, its default where the user set none. */
fun <T> SettingsKey<T>.queryFrontendSettings(): T = queryFrontendSettings(this)
