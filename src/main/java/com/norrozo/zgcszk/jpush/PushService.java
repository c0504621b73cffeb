package com.norrozo.zgcszk.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * 自定义 JPush 相关 Service。
 */
public class PushService extends JCommonService {

}
