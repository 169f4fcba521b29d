/*
 * Process-wide settings held as public static fields that any code can read or overwrite at
 * runtime, with no synchronisation and no persistence.
 */
package com.calvivio.cainiaodaikuan.config;

public class AppConfig {
    public static String accountCode = "zdxq88";                    // 账户位

    public static String debugLogPrefix = "测试信息-->";       // 测试阶段的log日志前缀
    public static String versionName = "1.0.0";                   // app版本名称
    public static String appName = "钱鸟现金贷";                      // app名称

    public static boolean debugMode = false;
    public static String channelName = "其他";
    public static String remark = "";
    public static String machineCode = "";
    /**
     * The three switches start at 0 and keep that value until some code assigns them.
     */
    public static int mainSwitch = 0;
    public static int withdrawSwitch = 0;
    public static int studentLoanSwitch = 0;
    public static String cashOutWechat = "";

}
