/*
 * Marker for app open units; it adds no members.
 */
package com.milafen.plankton.ads.types

interface AppOpenAdHandler : AdProvider
