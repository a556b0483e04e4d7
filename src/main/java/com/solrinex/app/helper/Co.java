/*
 * Resolves a string resource id through App's current activity, which must be set.
 */
package com.solrinex.app.helper;

abstract public class Co
{
    public static String get( int source )
    {
        return App.activity().getString(source);
    }
}
