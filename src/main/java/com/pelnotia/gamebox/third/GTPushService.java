package com.pelnotia.gamebox.third;

import com.igexin.sdk.PushService;

/**
 * The app's own copy of the Getui push service, as the SDK asks for.
 */
public class GTPushService extends PushService {
}
