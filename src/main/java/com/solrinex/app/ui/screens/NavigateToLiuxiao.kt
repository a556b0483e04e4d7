/*
 * Function object that navigates its NavController to the liuxiao stats route.
 */
package com.solrinex.app.ui.screens

import androidx.navigation.NavController

class NavigateToLiuxiao(private val nc: NavController) : () -> Unit {

    override fun invoke() { nc.navigate("stats?module=liuxiao") }

}
