/*
 * Guards around the default EventBus make a repeat register or unregister do nothing; EventBus
 * itself throws when an object registers twice.
 */
package com.pelnotia.gamebox.base.util;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber);
    }
}
