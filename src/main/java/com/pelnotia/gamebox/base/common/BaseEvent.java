/*
 * Carries an int type and an untyped payload; post() sends this very instance on the default
 * EventBus, so subscribers share the object rather than a copy.
 */
package com.pelnotia.gamebox.base.common;

import org.greenrobot.eventbus.EventBus;

/**
 * An event posted on EventBus: a type and optional data.
 */
public class BaseEvent {
    public int type;
    public Object data;

    public void setType(int type) {
        this.type = type;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void post() {
        EventBus.getDefault().post(this);
    }
}
