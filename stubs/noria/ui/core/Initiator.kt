// Stand-in for noria.ui.core's initiators: what started an action, put in the action context by the component
// that runs it (a mouse click, the application menu); without one the action came from the keyboard.
package noria.ui.core

import noria.model.DataKey

enum class Initiator { MouseEvent, AppMenu }

val InitiatorDataKey: DataKey<Initiator> = DataKey("initiator")
