/*
 * Marker for rewarded units; it adds no members.
 */
package com.milafen.plankton.ads.types

interface RewardedAd2 : AdProvider
