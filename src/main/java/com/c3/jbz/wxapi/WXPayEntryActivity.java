package com.c3.jbz.wxapi;

/**
 * 微信支付回调页：与 WXEntryActivity 相同，支付结果经 EventBus 交给发起支付的页面。
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
