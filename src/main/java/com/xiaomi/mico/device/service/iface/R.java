package com.xiaomi.mico.device.service.iface;

/**
 * 存放应用公共的资源
 */
public final class R {

    /**
     * 字符串类
     */
    public static final class string {

        /**
         * 应用名称 App name
         */
        public static final int app_name = 2131689503;

        /**
         * 构造器
         */
        private string() {

        }
    }

    /**
     * 构造器
     */
    private R() {

    }
}
