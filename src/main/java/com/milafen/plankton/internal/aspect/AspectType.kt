/*
 * Category tag carried by UnityCallAnnotation; PlayServices is its only value.
 */
package com.milafen.plankton.internal.aspect

enum class AspectType { PlayServices }
