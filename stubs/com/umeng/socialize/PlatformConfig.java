// Stand-in for Umeng's PlatformConfig: the platform keys are accepted and unused.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String secret) {
    }

    public static void setQQZone(String appId, String secret) {
    }
}
