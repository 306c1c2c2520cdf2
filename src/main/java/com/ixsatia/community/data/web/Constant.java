/*
 * Holds fixed page addresses as public static final strings: the app's own mobile pages, two error
 * pages packaged with the app, and the entry pages of outside web services, each with a short
 * label beside it.
 */
package com.ixsatia.community.data.web;

/**
 * 常量设计
 */

public class Constant {
    public static final String URL_INDEX = "http://www.community-app.example/mobile/passport/myadd";
    public static final String URL_INDEX_SEC = "http://www.community-app.example/mobile/index/index.html";
    public static final String URL_SIGNED = "http://www.community-app.example/mobile/sign/signed.html";
    public static final String URL_COMMUNITY = "http://www.community-app.example/mobile/community/index.html";
    public static final String URL_ACCOUNT = "http://www.community-app.example/mobile?account"; //我的
    /**
     * Unlike URL_SCAN_INDEX, this address has t, keyword and p path segments whose values are the
     * literal words TIME, KEYWORD and 0000, and this class never changes them.
     */
    public static final String URL_SCAN = "http://www.community-app.example/mobile/all/index/t/TIME/keyword/KEYWORD/p/0000.html";
    public static final String URL_SCAN_INDEX = "http://www.community-app.example/mobile/all/index.html";

    public static final String URL_INDEX_404 = "file:///android_asset/error_index.html";//404错误。
    public static final String URL_COMMUNITY_404 = "file:///android_asset/error_community.html";//404错误。

    public static final String URL_CHUNYU="http://weixin.chunyuyisheng.com/cooperation/wap/my_service_list/?partner=PARTNER_ID";//春雨医生
    public static final String URL_FULLY_HOME="http://wechat.5ujd.net/h5/index.html?data_source_type=516";//fullyHome
    public static final String URL_MAYI="http://m.mayi.com/?ca_s=PARTNER_ID&ca_n=20161128";//蚂蚁短租
    public static final String URL_LAUNDRY="http://s.eyshang.com"; //易衣洗衣
    public static final String URL_HOUSE_MAKING="http://www.51ejzwx.com";//房屋维修
    public static final String URL_HI_WEIXIU="https://m.hiweixiu.com";//嗨维修
    public static final String URL_TUGOU="http://m.tugou.com/nj/?aazn";//兔狗外卖
    public static final String URL_AIU="http://shop.123menpiao.com/weixin/PARTNER_ID/shop";//产品商城
    /**
     * This address ends with an ampersand, so any text added to its end becomes one more query
     * parameter.
     */
    public static final String URL_BAIDU="http://waimai.baidu.com/mobile/waimai?qt=confirmcity&";//百度外卖。
    public static final String URL_JD="http://daojia.jd.com/html/index.html?channel=hsh";//京东到家
    public static final String URL_GUAZI="https://www.guazi.com/hf/sell/?clueS=01";//瓜子二手车
    public static final String URL_AUTO_HOME="https://mwz.autohome.com.cn/h5/vehicle/List";//汽车之家。
    public static final String URL_KUANTER="http://h5.kuanter.com/home.html?env=PARTNER_ID";//宽特商城。

}
