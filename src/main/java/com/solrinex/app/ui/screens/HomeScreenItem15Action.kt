/*
 * A no-argument callback object that navigates to the stats route for module ss_24m.
 */
package com.solrinex.app.ui.screens

import androidx.navigation.NavController

class HomeScreenItem15Action(
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
                            navController.navigate("stats?module=ss_24m")
                        }
}
