package com.norrozo.zgcszk.widget;

/**
 * 显示模式
 * 分为小窗口和全屏
 */
public enum AliyunScreenMode {
    /**小屏*/
    Small,
    /**全屏*/
    Full
}
