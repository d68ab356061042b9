// Stand-in for noria.model's action-context update in its imported form (ActionContext.put is also a member).
@file:Suppress("EXTENSION_SHADOWED_BY_MEMBER")

package noria.model

fun <T> ActionContext.put(key: DataKey<T>, value: T, priority: Int = 0): ActionContext = plus(ActionContext(mapOf(key to value)))
