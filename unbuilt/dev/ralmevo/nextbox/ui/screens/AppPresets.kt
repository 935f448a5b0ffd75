/*
 * Defines fixed preset categories of Android package names, each with a label and an inAll flag.
 * Callers read kinds to get the ordered list of thirteen presets. That list is rebuilt on every
 * read rather than stored, and the package lists inside it are literals that never change at
 * runtime.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.ui.T

/** 按包名划分的应用分类预设 */
object AppPresets {
    /**
     * One preset: name is the label produced by T, and packages holds the package names in the
     * order given. inAll defaults to true, so only presets that pass false differ, and here those
     * are the last two. As a data class, two Kinds compare equal when name, packages and inAll all
     * match.
     */
    data class Kind(val name: String, val packages: List<String>, val inAll: Boolean = true)

    /**
     * This getter has no backing field, so every access builds a new list and calls T again for
     * each of the thirteen labels. The labels therefore reflect whatever T returns at that moment,
     * and a caller that needs one stable list across repeated reads should keep the result instead
     * of reading kinds again.
     */
    val kinds: List<Kind>
        get() = listOf(
            Kind(T("聊天社交"), listOf("com.tencent.mm", "com.tencent.mobileqq", "com.tencent.tim", "com.tencent.wework", "com.alibaba.android.rimet", "com.ss.android.lark", "com.immomo.momo", "cn.soulapp.android")),
            Kind(T("资讯社区"), listOf("com.zhihu.android", "com.baidu.tieba", "com.douban.frodo", "com.xingin.xhs", "com.sina.weibo", "com.ss.android.article.news", "com.baidu.searchbox", "com.netease.newsreader.activity", "com.tencent.news", "com.hupu.games", "com.smzdm.client.android", "com.ss.android.auto", "com.cubic.autohome")),
            Kind(T("支付"), listOf("com.eg.android.AlipayGphone", "com.unionpay", "com.jd.jrapp", "com.chinatelecom.bestpayclient", "cn.gov.pbc.dcep")),
            Kind(T("银行"), listOf("com.icbc", "com.chinamworld.main", "com.android.bankabc", "com.chinamworld.bocmbci", "com.bankcomm.Bankcomm", "cmb.pb", "com.cmbchina.ccd.pluto.cmbActivity", "com.yitong.mbank.psbc", "cn.com.spdb.mobilebank.per", "com.ecitic.bank.mobile", "cn.com.cmbc.newmbank", "com.cebbank.mobile.cemb", "com.cib.cibmb", "com.pingan.paces.ccms", "com.cgbchina.xpt", "com.bankofbeijing.mobilebanking", "com.webank.wemoney")),
            Kind(T("外卖与生活"), listOf("com.sankuai.meituan", "com.sankuai.meituan.takeoutnew", "me.ele", "com.dianping.v1", "com.wudaokou.hippo", "com.yaya.zone")),
            Kind(T("购物"), listOf("com.taobao.taobao", "com.tmall.wireless", "com.jingdong.app.mall", "com.xunmeng.pinduoduo", "com.taobao.idlefish", "com.achievo.vipshop", "com.shizhuang.duapp", "com.suning.mobile.ebuy", "com.alibaba.wireless")),
            Kind(T("出行"), listOf("com.autonavi.minimap", "com.baidu.BaiduMap", "com.tencent.map", "com.sdu.didi.psnger", "com.MobileTicket", "ctrip.android.view", "com.Qunar", "com.taobao.trip", "com.jingyao.easybike", "com.umetrip.android.msky.app")),
            Kind(T("学习办公"), listOf("cn.xuexi.android", "com.chaoxing.mobile", "com.tencent.wemeet.app", "cn.wps.moffice_eng", "com.tencent.docs", "com.baidu.homework", "com.youdao.dict", "com.jiongji.andriod.card", "com.netease.edu.ucmooc")),
            Kind(T("网盘与工具"), listOf("com.baidu.netdisk", "com.alicloud.databox", "com.quark.browser", "com.UCMobile", "com.xunlei.downloadprovider", "com.tencent.mtt", "com.snda.wifilocating")),
            Kind(T("智能家居"), listOf("com.xiaomi.smarthome", "com.huawei.smarthome", "com.midea.ai.appliances", "com.haier.uhome.uplus", "com.tuya.smart", "com.videogo")),
            Kind(T("政务与运营商"), listOf("cn.gov.tax.its", "com.tmri.app.main", "com.greenpoint.android.mc10086.activity", "com.sinovatech.unicom.ui", "com.ct.client")),
            Kind(T("游戏"), listOf("com.tencent.tmgp.sgame", "com.tencent.tmgp.pubgmhd", "com.miHoYo.Yuanshen", "com.miHoYo.hkrpg", "com.netease.party", "com.tencent.jkchess", "com.tencent.lolm", "com.netease.onmyoji", "com.netease.my", "com.netease.x19", "com.taptap"), inAll = false),
            Kind(T("影音"), listOf("tv.danmaku.bili", "com.ss.android.ugc.aweme", "com.smile.gifmaker", "com.qiyi.video", "com.tencent.qqlive", "com.youku.phone", "com.hunantv.imgo.activity", "com.netease.cloudmusic", "com.tencent.qqmusic", "com.kugou.android", "com.ximalaya.ting.android"), inAll = false),
        )
}
