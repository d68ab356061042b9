package fleet.frontend.layout

/** The popups that the new main toolbar opens in its control center. */
enum class MainToolbarPopup { Notifications }
