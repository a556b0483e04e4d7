/*
 * Subclasses Gson's TypeToken so the ModuleData type can be passed to Gson.
 */
package com.solrinex.app.viewmodel

import com.google.gson.reflect.TypeToken
import com.solrinex.app.model.ModuleData

class ModuleDataTypeToken5 : TypeToken<ModuleData>()
