/*
 * Exposes whether a unit currently counts as usable.
 */
package com.milafen.plankton.ads.types

interface AdAvailability {
    val isEnabled: Boolean
}
