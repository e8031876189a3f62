package com.pelnotia.gamebox.event;

import com.pelnotia.gamebox.base.common.BaseEvent;

/**
 * The end of a phone verification; data is a Boolean, true when it passed.
 */
public class PhoneVerifyEvent extends BaseEvent {
}
