// Stand-in for noria.ui.components' text input: the owner id of the actions of a text input.
package noria.ui.components

import noria.model.ActionOwnerId

val TEXT_INPUT_ACTION_OWNER_ID: ActionOwnerId = ActionOwnerId("noria.textInput")
