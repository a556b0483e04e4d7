/*
 * Holds five Screen objects in a fixed order for shared use.
 */
@file:JvmName("ScreenKt")

package com.solrinex.app.ui.navigation

val screens = listOf(Screen.Home, Screen.Stats, Screen.FilterPredict, Screen.Record, Screen.Settings)
