/*
 * Holds the shared update interval in milliseconds, reset by MTSdk.init.
 */
package cn.evledex.mt;

public class UpdateConfig {

    // 更新间隔（毫秒），默认1天
    public static long updateInterval = 24 * 60 * 60 * 1000;

}
