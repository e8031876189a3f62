package com.pelnotia.gamebox.event;

import com.pelnotia.gamebox.base.common.BaseEvent;

/**
 * A change of the user: type 1 the user changed (saved or logged out), 2 logged in, 4 coins unlocked (data: the
 * amount), 5 VIP growth changed, 6 signed in.
 */
public class UserEvent extends BaseEvent {
}
