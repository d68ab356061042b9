// Stand-in for fleet.common.ai: whether the AI assistant is installed and its user logged in; this build has none.
package fleet.common.ai

fun aiPresent(): Boolean = false

fun aiIsLoggedIn(): Boolean = false
