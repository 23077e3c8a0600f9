package com.milafen.plankton.internal.aspect

/**
 * An exception thrown by the annotated call is logged instead of reaching Unity (see UnityBridge).
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class SecuredAnnotation
