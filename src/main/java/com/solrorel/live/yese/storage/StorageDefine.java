/*
 * Names of the SharedPreferences files; ConfigureStorage uses CONFIGURE and SystemInfoStorage uses
 * SYSINFO.
 */
package com.solrorel.live.yese.storage;

public class StorageDefine {

    public static final String CONFIGURE = "WeShowConfigure";

    public static final String USERINFO = "userinfo";

    public static final String SYSINFO = "sysinfo";

    public static final String GIFT_LIST = "giftList";

    public static final String ROSE_INFO = "roseTimeInfo";
}
