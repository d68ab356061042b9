package fleet.frontend.ui.icons

import androidx.compose.ui.graphics.Color
import fleet.common.user.UserEntity
import noria.NoriaContext

private val userColors = listOf(
  Color(0xFF3574F0), Color(0xFF5FB865), Color(0xFFE08855), Color(0xFFB36DD9),
  Color(0xFFE5C04B), Color(0xFF43B2BD), Color(0xFFDB5C8B), Color(0xFF8C9C3F),
)

/** The colour that marks [user] in a collaboration session: the same for a user each time. */
fun NoriaContext.userColor(user: UserEntity): Color = userColor(user.eid)

/**
 * floorMod keeps negative eids in range: -1 gives the last of the 8 colours, and 9 gives the
 * second.
 */
fun userColor(eid: Int): Color = userColors[Math.floorMod(eid, userColors.size)]
