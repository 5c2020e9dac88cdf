// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): hands out the platforms this app shares
// to (WeChat friends and moments); null for any other name, as for a platform not bundled.
package cn.sharesdk.framework;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        }
        if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        }
        return null;
    }
}
