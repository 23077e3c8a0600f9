package com.milafen.plankton.internal.aspect

/**
 * When the annotated call fails and methodName is set, Unity gets methodName with message.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class UnityCallAnnotation(val methodName: String = "", val message: String = "", val type: AspectType)
