/*
 * Captures the generic type List<Jqs6Record> so Gson can deserialize JSON arrays into it.
 */
package com.solrinex.app.viewmodel

import com.google.gson.reflect.TypeToken
import com.solrinex.app.model.Jqs6Record

class Jqs6RecordListType : TypeToken<List<Jqs6Record>>()
