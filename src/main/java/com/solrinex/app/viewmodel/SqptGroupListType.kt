/*
 * Captures the generic type List<SqptGroup> so Gson can deserialize JSON arrays into it.
 */
package com.solrinex.app.viewmodel

import com.google.gson.reflect.TypeToken
import com.solrinex.app.model.SqptGroup

class SqptGroupListType : TypeToken<List<SqptGroup>>()
