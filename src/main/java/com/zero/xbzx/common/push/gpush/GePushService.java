package com.zero.xbzx.common.push.gpush;

import com.igexin.sdk.PushService;

/**
 * The Getui push service of this app, named in the manifest and passed to PushManager.initialize.
 */
public class GePushService extends PushService {
}
