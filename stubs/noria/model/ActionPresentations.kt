// Stand-in for noria.model's default presentation of an action: how it shows where no presenter changes it.
package noria.model

val Action.defaultPresentation: ActionPresentation get() = presentation
