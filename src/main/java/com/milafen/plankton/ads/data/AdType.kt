/*
 * Ad formats; UnityBridge maps Unity's strings onto these by exact name.
 */
package com.milafen.plankton.ads.data

enum class AdType { APP_OPEN, BANNER, INTERSTITIAL, REWARDED, REWARDED_INTERSTITIAL }
