/*
 * Defines fixed preset categories of Android package names, each with a label and an inAll flag.
 * Callers read kinds to get the ordered list of thirteen presets. That list is rebuilt on every
 * read rather than stored, and the package lists inside it are literals that never change at
 * runtime.
 *
 * Builds a collapsible card of app presets, where each category keeps only the packages that
 * InstalledApps.load reports as installed on the device, and edits the caller's selected package
 * set. The caller owns the selection: every toggle builds a new set and passes it to onChange, and
 * the ticks reflect whatever selected comes back. Each category gets a PresetChip; a tap adds or
 * removes the whole category, and a long press opens a dialog for toggling single packages. The
 * open or closed state of the card is saved through Prefs.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.Motion
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbCard
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.SelectTick
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType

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

/**
 * 「常用应用预设」卡片：按类别把**本机实际有装的**常用 App 打包，一键勾选/反选。
 *
 * 每类一个点击反选的 [PresetChip]；**长按查看该类里匹配到了哪些包名**，可在弹窗里逐个勾选。
 * 只对已装包匹配（手机没有的根本不列）；标签复用 InstalledApps.load 的结果。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AppPresetCard(selected: Set<String>, onChange: (Set<String>) -> Unit) {
    val c = Nb.c
    val ctx = LocalContext.current
    // 包名 -> 显示标签
    var apps by remember { mutableStateOf(emptyMap<String, String>()) }
    // Runs once when the card first enters composition. Until loading finishes, apps stays empty,
    // so groups is empty and the card returns early without drawing anything.
    LaunchedEffect(Unit) {
        apps = InstalledApps.load(ctx).associate { it.pkg to it.label }
    }
    // The saved flag is read only when this state is first created. After that, each header tap
    // flips the flag and writes it straight back.
    var open by remember { mutableStateOf(Prefs.uiFlag("presets_open", false)) }
    // Holds the category whose package dialog is showing. Null means no dialog is shown.
    var viewing by remember { mutableStateOf<AppPresets.Kind?>(null) }

    // 每类只保留本机已装的包；一个都没装的类不显示
    val groups = AppPresets.kinds
        .map { kind -> kind to kind.packages.filter { apps.containsKey(it) } }
        .filter { it.second.isNotEmpty() }
    // The early return also skips the dialog block below, so no dialog can show while nothing is
    // installed.
    if (groups.isEmpty()) return

    // Counts distinct packages, so a package listed in two categories is counted once. For
    // example, with categories {x,y} and {y,z} and selected {y,z}, the distinct packages are x, y
    // and z, and checked is 2.
    val checked = groups.flatMap { it.second }.distinct().count { it in selected }

    NbCard(Modifier.padding(bottom = 10.dp), padding = PaddingValues(0.dp)) {
        Row(
            Modifier.fillMaxWidth()
                .clickable {
                    open = !open
                    Prefs.setUiFlag("presets_open", open)
                }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(T("常用应用预设"), color = c.text, style = NbType.bodyBold)
            // The count appears only while the card is collapsed, because the chips already show
            // the state when it is open.
            if (!open && checked > 0) {
                Text(" · " + T("已勾 %d 个", checked), color = c.muted, style = NbType.small)
            }
            Spacer(Modifier.weight(1f))
            // Turns the chevron 180 degrees while the card is open, so it points up.
            val rot by animateFloatAsState(if (open) 180f else 0f, Motion.base(), label = "fold")
            Icon(
                NbIcons.chevronDown,
                T(if (open) "收起" else "展开"),
                Modifier.size(20.dp).rotate(rot),
                tint = c.muted,
            )
        }
        AnimatedVisibility(open, enter = Motion.reveal(), exit = Motion.conceal()) {
            Column(Modifier.padding(start = 16.dp, end = 16.dp, bottom = 14.dp)) {
                FlowRow(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    for ((kind, pkgs) in groups) {
                        // A tap removes every package in the category when all of them are
                        // selected, and otherwise adds the missing ones. For example, with pkgs
                        // {a,b} and selected {a}, one tap gives {a,b} and the next tap gives {}.
                        // Removing a package can also turn off another chip that shares it.
                        val allOn = pkgs.all { it in selected }
                        PresetChip(
                            kind.name,
                            pkgs.size,
                            allOn,
                            onLongClick = { viewing = kind },
                            onClick = { onChange(if (allOn) selected - pkgs.toSet() else selected + pkgs) },
                        )
                    }
                }
                // 「全部常用」只作用于标了 inAll 的类
                val inAllPkgs = groups.filter { it.first.inAll }.flatMap { it.second }
                // The isNotEmpty check is needed because all() on an empty list returns true.
                // Without it, the label would offer to cancel when no inAll category is installed.
                val allOn = inAllPkgs.isNotEmpty() && inAllPkgs.all { it in selected }
                Text(
                    T(if (allOn) "取消全部常用" else "全部常用"),
                    Modifier.padding(top = 10.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .clickable { onChange(if (allOn) selected - inAllPkgs.toSet() else selected + inAllPkgs) }
                        .padding(horizontal = 6.dp, vertical = 4.dp),
                    color = c.accentInk,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }

    // 长按某类后弹出：列出该类匹配到的包，可逐个勾选
    val kind = viewing
    if (kind != null) {
        // Repeats the installed-only filter used for groups, so the dialog lists exactly the
        // packages the chip counted.
        val pkgs = kind.packages.filter { apps.containsKey(it) }
        // Closing the dialog and pressing the Done button both clear viewing. Each change inside
        // the dialog goes through onChange at once, so there is nothing left to save on close.
        NbAlertDialog(
            { viewing = null },
            { NbButton(T("完成"), { viewing = null }, kind = BtnKind.Primary) },
            title = { Text(kind.name) },
            text = {
                Column {
                    for (pkg in pkgs) {
                        // This value comes from the current selected set, so the tick redraws once
                        // the caller passes back the updated set.
                        val on = pkg in selected
                        Row(
                            Modifier.fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp))
                                .clickable { onChange(if (on) selected - pkg else selected + pkg) }
                                .padding(horizontal = 4.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            SelectTick(true, on)
                            Column(Modifier.weight(1f).padding(start = 4.dp)) {
                                // Falls back to the package name when no label was loaded for it.
                                Text(apps[pkg] ?: pkg, color = c.text, style = NbType.body, maxLines = 1)
                                Text(
                                    pkg,
                                    color = c.muted,
                                    fontSize = 11.sp,
                                    fontFamily = FontFamily.Monospace,
                                    maxLines = 1,
                                )
                            }
                        }
                    }
                }
            },
        )
    }
}

/** 单个类别的胶囊：点击整类反选，长按查看包名。 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun PresetChip(
    name: String,
    count: Int,
    on: Boolean,
    onLongClick: () -> Unit,
    onClick: () -> Unit,
) {
    val c = Nb.c
    // The background and border colors fade between their on and off values instead of switching
    // at once.
    val bg by animateColorAsState(if (on) c.accentSoft else c.card, Motion.base(), label = "chip")
    val border by animateColorAsState(
        if (on) c.accent.copy(alpha = 0.5f) else c.line,
        Motion.base(),
        label = "chipb",
    )
    // A 999.dp radius is larger than the chip's height, so both ends come out fully rounded.
    val shape = RoundedCornerShape(999.dp)
    Row(
        Modifier.clip(shape)
            .background(bg)
            .border(1.dp, border, RoundedCornerShape(999.dp))
            .combinedClickable(onLongClick = onLongClick, onClick = onClick)
            .padding(horizontal = 11.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            name,
            color = if (on) c.accentInk else c.text,
            fontSize = 12.5.sp,
            fontWeight = if (on) FontWeight.SemiBold else FontWeight.Normal,
        )
        // Shows how many packages of this category are installed, not how many are selected.
        Text(" $count", color = c.muted, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
    }
}
