/*
 * Captures LaohuangliData as a Gson TypeToken, identical in type to the other LaohuangliData
 * tokens.
 */
package com.solrinex.app.viewmodel

import com.google.gson.reflect.TypeToken
import com.solrinex.app.model.LaohuangliData

class LaohuangliDataTypeToken7 : TypeToken<LaohuangliData>()
