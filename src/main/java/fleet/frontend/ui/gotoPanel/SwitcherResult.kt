/*
 * Holds the list of tabs that one switcher search emits for rendering.
 */
package fleet.frontend.ui.gotoPanel

import fleet.frontend.layout.TabEntity

internal class SwitcherResult(val recentsTabs: List<TabEntity>)
