/*
 * Where BannerAd.attachView aligns the banner: the parent's top or bottom.
 */
package com.milafen.plankton.ads.data

enum class BannerPosition { TOP, BOTTOM }
