/*
 * Turns ON_START and ON_STOP events into App.onForeground and App.onBackground calls, which send
 * APP_ONLINE and APP_AWAY. It reports nothing until it is added to a Lifecycle.
 */
package com.solrinex.app.helper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Forwards start/stop lifecycle events to App as foreground/background notifications.
 */

public class AppLifecycleObserver implements LifecycleObserver
{
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground()
    {
        App.onForeground();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground()
    {
        App.onBackground();
    }
}
