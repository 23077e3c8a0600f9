/*
 * Marker for interstitial units; it adds nothing to AdProvider.
 */
package com.milafen.plankton.ads.types

interface AdHandler : AdProvider
