/*
 * Adds nothing of its own; all payment-callback behavior is inherited from
 * AbsWXPayCallbackActivity.
 */
package com.evlenia.chatlike.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {}
