// Stand-in for noria's scope opt-out: marks a composable function whose calls need no scope of their own.
package noria

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class OptOutFromScopes
