/*
 * Subclasses Gson's TypeToken with its own type parameter T.
 */
package com.solrinex.app.viewmodel

import com.google.gson.reflect.TypeToken

class ApiGetParsedTypeToken<T> : TypeToken<T>()
