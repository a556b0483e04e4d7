/*
 * Static logging switches. LOG starts false, while every per-level flag starts true.
 */
package com.solrinex.app.helper;

abstract public class Config
{
    public static boolean LOG = false; // global Log flag
    public static boolean LOG_DEBUG   = true;
    public static boolean LOG_INFO    = true;
    public static boolean LOG_WARNING = true;
    public static boolean LOG_ERROR   = true;
}
