/*
 * Marker for rewarded interstitial units; it adds no members.
 */
package com.milafen.plankton.ads.types

interface RewardedInterstitialAdHandler : AdProvider
