package com.evlenia.chatlike.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * 此代码片段必须放置在包wxapi下、主类名必须为WXEntryActivity。否则无法收到登录/分享结果。
 */
public class WXEntryActivity extends AbsWXCallbackActivity {}
