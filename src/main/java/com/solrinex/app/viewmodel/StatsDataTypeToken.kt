/*
 * Gson TypeToken subclass that captures StatsData as the target type for parsing JSON.
 */
package com.solrinex.app.viewmodel

import com.google.gson.reflect.TypeToken
import com.solrinex.app.model.StatsData

class StatsDataTypeToken : TypeToken<StatsData>()
