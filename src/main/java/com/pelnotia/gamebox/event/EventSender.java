package com.pelnotia.gamebox.event;

import com.pelnotia.gamebox.base.common.BaseEvent;

/**
 * A change of a circle: type 4099 its intro, 4100 its name.
 */
public class EventSender extends BaseEvent {
}
