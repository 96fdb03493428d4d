// Stand-in for Mob ShareSDK (Wechat platform): only the platform name.
package cn.sharesdk.wechat.friends;

public final class Wechat {

    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
