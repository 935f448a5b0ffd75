/*
 * Draws the setting that picks how sites get resolved when they bypass the proxy lists, in two
 * forms: a chip that opens a sheet of choices, and an inline picker with a description. Both save
 * through Repo.updateSettings with a one-entry map under the key bypassResolve. Each composable
 * makes its coroutine scope and boolean flags only when P() yields i50.a and then passes them to
 * k0. Small top-level helpers do the switching and saving. Choosing "direct" never saves at once:
 * it first raises a warning flag, and only a confirm action saves it. Each composable ends by
 * storing a lambda that calls itself again with the same arguments.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.NbAlertDialog
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.RadioTitle
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbColors
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.a10
import unnamed.b50
import unnamed.ca0
import unnamed.e81
import unnamed.eg2
import unnamed.f31
import unnamed.f81
import unnamed.fh
import unnamed.fl1
import unnamed.gl1
import unnamed.hr0
import unnamed.i50
import unnamed.io1
import unnamed.iq2
import unnamed.j50
import unnamed.j61
import unnamed.j7
import unnamed.l51
import unnamed.lo1
import unnamed.m33
import unnamed.n2
import unnamed.pm
import unnamed.r10
import unnamed.r21
import unnamed.rr1
import unnamed.s23
import unnamed.u81
import unnamed.wt0
import unnamed.wz0
import unnamed.xq1
import unnamed.yf2
import unnamed.z31

/**
 * Shows the short name of value and a chevron in an accent-tinted row. A tap raises the expanded
 * flag, and while that flag is true ResolveDnsSheet is drawn after the row.
 */
fun ResolveDnsChip(value: String, modifier: lo1, composer: j50, changed: Int, defaults: Int) {
    var dirty = changed
    var resolvedModifier = modifier
    val composerImpl = composer as wt0
    composerImpl.c0(-639889748)
    // Bits 0x6 track value and bits 0x30 track modifier. When the caller left them at zero, f
    // chooses between 4 and 2, or between 32 and 16.
    if (changed and 6 == 0) {
        dirty = changed or if (composerImpl.f(value)) 4 else 2
    }
    // Bit 2 of defaults means no modifier was supplied. Its bits are then forced to 0x30, and
    // io1.a replaces it inside the body.
    val defaultModifier = defaults and 2
    if (defaultModifier != 0) {
        dirty = dirty or 0x30
    } else if (changed and 0x30 == 0) {
        dirty = dirty or if (composerImpl.f(modifier)) 32 else 16
    }
    // Example: value bits 2 with the default modifier give dirty 0x32, and 0x32 and 0x13 is 0x12,
    // so the second argument is false. Value bits 4 give 0x10 instead, and the second argument is
    // true.
    if (composerImpl.S(dirty and 1, dirty and 0x13 != 0x12)) {
        val companion = io1.a
        if (defaultModifier != 0) {
            resolvedModifier = companion
        }
        val colors = Nb.getC(composerImpl, 6)
        var expandedState = composerImpl.P()
        val empty = i50.a
        // The flag starts false and is created only when P() yields i50.a. That same object goes
        // to k0, and both the click lambda and the dismiss lambda write to it.
        if (expandedState == empty) expandedState = z31.w(false).also { composerImpl.k0(it) }
        val expanded = expandedState as xq1
        val outlinedShape = resolvedModifier
        val outlinedBrush = colors.accentSoft_0d7_KjU
        val fillShape = ca0.e
        val background = j61.h(fl1.k(iq2.d(outlinedShape, 28f), yf2.a(14f)), outlinedBrush, fillShape)
        var onClick = composerImpl.P()
        if (onClick == empty) onClick = { setChipOpened(expanded, true) }.also { composerImpl.k0(it) }
        // The click lambda only sets expanded to true. Closing is left to the sheet's onDismiss
        // lambda below.
        val clickable = rr1.R(rr1.s(background, false, null, onClick as () -> Unit, 15), 10f, 0f, 6f, 0f, 10)
        val verticalAlignment = n2.f0
        val rowPolicy = eg2.a(fh.b, verticalAlignment, composerImpl, 48)
        val hashCode = composerImpl.T.hashCode()
        val localMap = composerImpl.l()
        val materialized = j7.Y(composerImpl, clickable)
        val factory = b50.b
        composerImpl.e0()
        if (composerImpl.S) composerImpl.k(factory) else composerImpl.n0()
        l51.y(composerImpl, b50.f, rowPolicy)
        l51.y(composerImpl, b50.e, localMap)
        val integer = hashCode
        l51.y(composerImpl, b50.g, integer)
        l51.w(composerImpl, b50.h)
        l51.y(composerImpl, b50.d, materialized)
        s23.b(ResolveDns.short_(value), null, colors.accentInk_0d7_KjU, f31.G(12), hr0.Y, null, 0L, null, null, 0L, 0, false, 1, 0, null, composerImpl, 1597440, 24576, 245674)
        val chevron = NbIcons.chevron
        val accentInk_0d7_KjU = colors.accentInk_0d7_KjU
        val chevronModifier = rr1.R(companion, 2f, 0f, 0f, 0f, 14).let { iq2.h(it, 14f) }
        wz0.a(chevron, null, r21.v(chevronModifier, 90f), accentInk_0d7_KjU, composerImpl, 432, 0)
        composerImpl.p(true)
        // Each branch passes its own constant to b0 and both end with p(false), so the calls stay
        // paired whichever branch runs.
        if (expanded.getValue() as Boolean) {
            composerImpl.b0(-753704141)
            var onDismiss = composerImpl.P()
            if (onDismiss == empty) onDismiss = { setChipOpened(expanded, false) }.also { composerImpl.k0(it) }
            // dirty and 0xe keeps value's bits, and 0x30 fills onDismiss's bits, so
            // ResolveDnsSheet skips its own h(onDismiss) test. For example, value bits 4 become
            // 0x34.
            ResolveDnsSheet(value, onDismiss as () -> Unit, composerImpl, dirty and 0xe or 0x30)
        } else composerImpl.b0(-1889954410)
        composerImpl.p(false)
    } else composerImpl.V()
    val updateScope = composerImpl.t()
    // The stored lambda repeats the call with changed plus bit 1, so on that path S always gets 1
    // as its first argument.
    updateScope?.d = { c: j50, _: Int -> ResolveDnsChip(value, resolvedModifier, c, r21.D(changed or 1), defaults) }
}

/**
 * Inline form of the setting: a fixed title, then the picker with the content lambda from the
 * singletons object, then ResolveDns.desc(value) as muted small text.
 */
fun ResolveDnsChoice(value: String, composer: j50, changed: Int) {
    var dirty = changed
    val composerImpl = composer as wt0
    composerImpl.c0(1575298712)
    if (changed and 6 == 0) { dirty = changed or if (composerImpl.f(value)) 4 else 2 }
    if (composerImpl.S(dirty and 1, dirty and 3 != 2)) {
        val colors = Nb.getC(composerImpl, 6)
        val title = T("\u89e3\u6790\u65b9\u5f0f")
        val type = NbType
        val titleStyle = m33.a(type.bodyBold, 0L, f31.G(14), null, null, 0L, 0L, null, null, 0, 16777213)
        s23.b(title, null, colors.text_0d7_KjU, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, titleStyle, composerImpl, 0, 0, 131066)
        // The 0x30 fills the content lambda's bits, so the picker never tests it with h.
        ResolveDnsPicker(value, `ComposableSingletons$ResolveDnsKt`.INSTANCE.`getLambda$1992166123$NextBox_NextBox_2_4_4_release`(), composerImpl, dirty and 0xe or 0x30)
        val description = ResolveDns.desc(value)
        val small = type.small
        val muted_0d7_KjU = colors.muted_0d7_KjU
        s23.b(description, rr1.R(io1.a, 0f, 6f, 0f, 0f, 13), muted_0d7_KjU, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, small, composerImpl, 48, 0, 131064)
    } else composerImpl.V()
    val updateScope = composerImpl.t()
    updateScope?.d = { c: j50, _: Int -> ResolveDnsChoice(value, c, r21.D(changed or 1)) }
}

/**
 * Works out a selected index and a select callback, hands both to content, and adds a confirm
 * dialog while the warning flag is true.
 */
private fun ResolveDnsPicker(value: String, content: (Int, (Int) -> Unit, j50, Int) -> Unit, composer: j50, changed: Int) {
    var dirty = changed
    val composerImpl = composer as wt0
    composerImpl.c0(2137655308)
    if (changed and 6 == 0) dirty = changed or if (composerImpl.f(value)) 0x4 else 2
    if (changed and 0x30 == 0) dirty = dirty or if (composerImpl.h(content)) 0x20 else 0x10
    if (composerImpl.S(dirty and 1, dirty and 0x13 != 0x12)) {
        var rememberedScope = composerImpl.P()
        val empty = i50.a
        if (rememberedScope == empty) rememberedScope = ca0.v(composerImpl).also { composerImpl.k0(it) }
        val scope = rememberedScope as CoroutineScope
        var warningState = composerImpl.P()
        if (warningState == empty) warningState = z31.w(false).also { composerImpl.k0(it) }
        val warning = warningState as xq1
        // A value missing from ResolveDns.values gives -1, which falls back to index 0. So an
        // unknown stored mode shows the first option as selected.
        val indexOf = ResolveDns.values.indexOf(value)
        val selected = if (indexOf < 0) 0 else indexOf
        // True only when value's bits equal 4. The callback is then rebuilt so it captures the
        // current value.
        val valueChanged = dirty and 0xe == 4
        val invalid = composerImpl.h(scope) or valueChanged
        var onSelect = composerImpl.P()
        if (invalid || onSelect == empty) {
            onSelect = { index: Int -> pickerSelectBody(value, warning, scope, index) }.also { composerImpl.k0(it) }
        }
        // dirty shl 3 and 0x380 moves content's 0x30 bits up to 0x180 and drops value's bits. For
        // example, dirty 0x34 gives 0x180.
        content(selected, onSelect as (Int) -> Unit, composerImpl, dirty shl 3 and 0x380)
        if (warning.getValue() as Boolean) {
            composerImpl.b0(1409701933)
            var onDismiss = composerImpl.P()
            if (onDismiss == empty) onDismiss = { setPickerOpen(warning, false) }.also { composerImpl.k0(it) }
            val dismiss = onDismiss as () -> Unit
            // The confirm lambda clears the warning and saves direct. The dismiss lambda only
            // clears it, so cancelling saves nothing.
            val confirmButton = gl1.z(11336267, { c: j50, flags: Int -> pickerKeepBody(scope, warning, c, flags) }, composerImpl)
            val dismissButton = gl1.z(1350099690, { c: j50, flags: Int -> pickerCancelBody(warning, c, flags) }, composerImpl)
            val singletons = `ComposableSingletons$ResolveDnsKt`.INSTANCE
            NbAlertDialog(dismiss, confirmButton, dismissButton, singletons.`getLambda$_1606104183$NextBox_NextBox_2_4_4_release`(), singletons.`getLambda$_267340760$NextBox_NextBox_2_4_4_release`(), composerImpl, 28086, 0)
            composerImpl.p(false)
        } else {
            composerImpl.b0(1410202614)
            composerImpl.p(false)
        }
    } else composerImpl.V()
    val updateScope = composerImpl.t()
    updateScope?.d = { c: j50, _: Int -> ResolveDnsPicker(value, content, c, r21.D(changed or 1)) }
}

// Picking direct resolution asks for confirmation first; any other new choice is saved at once.
private fun pickerSelectBody(current: String, warning: xq1, scope: CoroutineScope, index: Int) {
    // index comes from the content lambda and must lie within ResolveDns.values, or this lookup
    // throws.
    val picked = ResolveDns.values[index]
    val unchanged = picked == current
    // Picking the mode that is already current does nothing, so no save is launched.
    if (unchanged) return
    if (picked == "direct") setPickerOpen(warning, true) else scope.launch {
        // The saved map holds one entry, bypassResolve, and no other key.
        val map = LinkedHashMap<String, e81>()
        val setting = f81.c(picked)
        map["bypassResolve"] = setting
        val settings = u81(map)
        Repo.updateSettings(settings)
    }
}

/**
 * Confirm button of the picker dialog, with a fixed label and the Danger style.
 */
private fun pickerKeepBody(scope: CoroutineScope, warning: xq1, composer: j50, changed: Int) {
    val changedParams = changed and 3 != 2
    val forceFlag = changed and 1
    val composerImpl = composer as wt0
    if (composerImpl.S(forceFlag, changedParams)) {
        val label = T("\u4ecd\u7136\u4f7f\u7528")
        val instanceChanged = composerImpl.h(scope)
        var onClick = composerImpl.P()
        // The lambda is rebuilt when h(scope) is true, so it always launches on the scope it was
        // last given.
        if (instanceChanged || onClick == i50.a) {
            val keepDirect: () -> Unit = {
                setPickerOpen(warning, false)
                scope.launch {
                    val map = LinkedHashMap<String, e81>()
                    val setting = f81.c("direct")
                    map["bypassResolve"] = setting
                    val settings = u81(map)
                    Repo.updateSettings(settings)
                }
            }
            onClick = keepDirect.also { composerImpl.k0(it) }
        }
        NbButton(label, onClick as () -> Unit, null, BtnKind.Danger, false, null, composerImpl, 3072, 52)
    } else composerImpl.V()
}

/**
 * Cancel button of the picker dialog. Its lambda is built once and only clears the warning,
 * leaving the stored mode as it was.
 */
private fun pickerCancelBody(warning: xq1, composer: j50, changed: Int) {
    val changedParams = changed and 3 != 2
    val forceFlag = changed and 1
    val composerImpl = composer as wt0
    if (composerImpl.S(forceFlag, changedParams)) {
        val label = T("\u53d6\u6d88")
        val remembered = composerImpl.P()
        val onClick = if (remembered == i50.a) { { setPickerOpen(warning, false) }.also { composerImpl.k0(it) } } else remembered
        NbButton(label, onClick as () -> Unit, null, BtnKind.Secondary, false, null, composerImpl, 3120, 52)
    } else composerImpl.V()
}

/**
 * Makes a scope and a warning flag of its own, separate from the picker's. It passes them,
 * together with value and onDismiss, into the sheet body.
 */
private fun ResolveDnsSheet(value: String, onDismiss: () -> Unit, composer: j50, changed: Int) {
    var dirty = changed
    val composerImpl = composer as wt0
    composerImpl.c0(-858092836)
    if (changed and 6 == 0) dirty = changed or if (composerImpl.f(value)) 4 else 2
    if (changed and 0x30 == 0) dirty = dirty or if (composerImpl.h(onDismiss)) 0x20 else 0x10
    if (composerImpl.S(dirty and 1, dirty and 0x13 != 0x12)) {
        val colors = Nb.getC(composerImpl, 6)
        var rememberedScope = composerImpl.P()
        val empty = i50.a
        if (rememberedScope == empty) { rememberedScope = ca0.v(composerImpl).also { composerImpl.k0(it) } }
        val scope = rememberedScope as CoroutineScope
        var warningState = composerImpl.P()
        if (warningState == empty) { warningState = z31.w(false).also { composerImpl.k0(it) } }
        val warning = warningState as xq1
        // dirty shr 3 and 14 moves onDismiss's 0x30 bits down into the first parameter's slot, and
        // 0x180 fills the third slot. For example, dirty 0x24 becomes 0x184.
        NbSheet(onDismiss, false, gl1.z(1603814158, { sheetScope: r10, c: j50, flags: Int -> resolveSheetBodyImpl(colors, value, scope, onDismiss, warning, sheetScope, c, flags) }, composerImpl), composerImpl, dirty shr 3 and 14 or 0x180, 2)
    } else composerImpl.V()
    val updateScope = composerImpl.t()
    updateScope?.d = { c: j50, _: Int -> ResolveDnsSheet(value, onDismiss, c, r21.D(changed or 1)) }
}

/**
 * Lists every mode as a tappable bordered row with its label, description and badge. Below the
 * rows it shows either the direct warning with keep and cancel buttons, or a single finish button
 * that calls onDone.
 */
private fun resolveSheetBodyImpl(colors: NbColors, value: String, scope: CoroutineScope, onDone: () -> Unit, warning: xq1, sheetScope: r10, composer: j50, changed: Int) {
    val shape = ca0.e
    // Only the pattern 0x10 without bit 1 makes this false; any other value of changed and 0x11
    // makes it true.
    val changedParams = changed and 0x11 != 16
    val forceFlag = changed and 1
    val composerImpl = composer as wt0
    if (composerImpl.S(forceFlag, changedParams)) {
        val title = T("\u7ed5\u8fc7\u4e2d\u56fd\u5927\u9646 \u00b7 \u89e3\u6790\u65b9\u5f0f")
        val type = NbType
        val titleStyle = m33.a(type.bodyBold, 0L, f31.G(17), null, null, 0L, 0L, null, null, 0, 16777213)
        s23.b(title, null, colors.text_0d7_KjU, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, titleStyle, composerImpl, 0, 0, 131066)
        val subtitle = T("\u53ea\u5f71\u54cd\u65e2\u4e0d\u5728\u56fd\u5185\u7f51\u7ad9\u540d\u5355\u3001\u4e5f\u4e0d\u5728\u5883\u5916\u7f51\u7ad9\u540d\u5355\u91cc\u7684\u7f51\u7ad9")
        val small = type.small
        val muted_0d7_KjU = colors.muted_0d7_KjU
        s23.b(subtitle, rr1.R(io1.a, 0f, 2f, 0f, 12f, 5), muted_0d7_KjU, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, small, composerImpl, 48, 0, 131064)
        // While the warning is shown, the pending direct choice is drawn as selected.
        val shownValue = if (warning.getValue() as Boolean) "direct" else value
        composerImpl.b0(-627841694)
        val options = ResolveDns.values.iterator()
        val empty = i50.a
        while (options.hasNext()) {
            val option = options.next()
            val selected = shownValue == option
            // A selected row gets the accentStrong border and accentSoft fill. Every other row
            // gets the line border and the a10.j fill.
            val outlinedShape = j61.i(fl1.k(rr1.R(iq2.b(io1.a, 1.0f), 0f, 0f, 0f, 8f, 7), yf2.a(14f)), 1.5f, if (selected) colors.accentStrong_0d7_KjU else colors.line_0d7_KjU, yf2.a(14f))
            val outlinedBrush = if (selected) colors.accentSoft_0d7_KjU else a10.j
            val fillShape = shape
            val background = j61.h(outlinedShape, outlinedBrush, fillShape)
            // Each click lambda captures option, value, scope and onDone, so it is rebuilt
            // whenever any of these f or h checks is true.
            val invalid = composerImpl.f(option) or composerImpl.f(value) or composerImpl.h(scope) or composerImpl.f(onDone)
            val remembered = composerImpl.P()
            val onClick = if (invalid || remembered == empty) { { radioClickBody(option, value, warning, scope, onDone) }.also { composerImpl.k0(it) } } else remembered
            val clickable = rr1.O(rr1.s(background, false, null, onClick as () -> Unit, 15), 14f, 12f)
            val boxPolicy = pm.c(n2.V, false)
            val hashCode = composerImpl.T.hashCode()
            val localMap = composerImpl.l()
            val materialized = j7.Y(composerImpl, clickable)
            val factory = b50.b
            composerImpl.e0()
            if (composerImpl.S) composerImpl.k(factory) else composerImpl.n0()
            l51.y(composerImpl, b50.f, boxPolicy)
            l51.y(composerImpl, b50.e, localMap)
            val integer = hashCode
            l51.y(composerImpl, b50.g, integer)
            l51.w(composerImpl, b50.h)
            l51.y(composerImpl, b50.d, materialized)
            val dns = ResolveDns
            // The label is looked up by position, so labels() must match values index for index.
            RadioTitle(selected, dns.labels()[dns.values.indexOf(option)], dns.desc(option), gl1.z(714720843, { c: j50, flags: Int -> recommendedBadgeBody(option, colors, c, flags) }, composerImpl), composerImpl, 3072, 0)
            composerImpl.p(true)
        }
        composerImpl.p(false)
        if (warning.getValue() as Boolean) {
            composerImpl.b0(2013038435)
            val warningText = T("\u88ab\u5c01\u9501\u7684\u7f51\u7ad9\u53ef\u80fd\u62ff\u5230\u9519\u8bef\u7684\u5730\u5740\uff0c\u8868\u73b0\u4e3a\u5df2\u8fde\u63a5\u5374\u6253\u4e0d\u5f00\u7f51\u9875\u3002\u53ea\u6709\u56fd\u5185\u7f51\u7ad9\u88ab\u8bef\u5224\u8d70\u4ee3\u7406\u3001\u53c8\u786e\u5b9e\u9700\u8981\u76f4\u8fde\u65f6\u518d\u7528\u3002")
            val warningStyle = m33.a(NbType.small, 0L, f31.G(13), null, null, 0L, 0L, null, null, 0, 16777213)
            val text_0d7_KjU = colors.text_0d7_KjU
            val warningBackground = j61.h(fl1.k(iq2.b(io1.a, 1.0f), yf2.a(12f)), a10.b(0.14f, colors.mid_0d7_KjU), shape)
            s23.b(warningText, rr1.N(warningBackground, 12f), text_0d7_KjU, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, warningStyle, composerImpl, 0, 0, 131064)
            val keepLabel = T("\u4ecd\u7136\u4f7f\u7528\u76f4\u8fde")
            val keepInvalid = composerImpl.h(scope) or composerImpl.f(onDone)
            val rememberedKeep = composerImpl.P()
            // Keep saves direct through sheetSave, which also calls onDone and so closes the
            // sheet.
            val onKeep = if (keepInvalid or (rememberedKeep == empty)) { { sheetSave(scope, onDone, "direct") }.also { composerImpl.k0(it) } } else rememberedKeep
            NbButton(keepLabel, onKeep as () -> Unit, rr1.R(iq2.b(io1.a, 1.0f), 0f, 12f, 0f, 0f, 13), null, false, null, composerImpl, 384, 56)
            val cancelLabel = T("\u53d6\u6d88")
            val rememberedCancel = composerImpl.P()
            // Cancel only clears the warning. The rows then show value again, because shownValue
            // follows the flag.
            val onCancel = if (rememberedCancel == empty) { { setSheetWarningOpen(warning, false) }.also { composerImpl.k0(it) } } else rememberedCancel
            NbButton(cancelLabel, onCancel as () -> Unit, rr1.R(iq2.b(io1.a, 1.0f), 0f, 8f, 0f, 0f, 13), BtnKind.Secondary, false, null, composerImpl, 3504, 48)
            composerImpl.p(false)
        } else {
            composerImpl.b0(2013586701)
            // With no warning showing, this button only calls onDone. Rows save their own choice
            // when tapped.
            NbButton(T("\u5b8c\u6210"), onDone, iq2.b(io1.a, 1.0f), BtnKind.Secondary, false, null, composerImpl, 3456, 48)
            composerImpl.p(false)
        }
    } else composerImpl.V()
}

// Choosing direct from another mode shows the warning; another new mode is saved and the sheet closes.
private fun radioClickBody(option: String, current: String, warning: xq1, scope: CoroutineScope, onDone: () -> Unit) {
    // Example: current "remote" and a tap on "direct" raises the warning. Current "direct" and a
    // tap on "remote" saves remote and closes the sheet. A tap on the current mode only clears the
    // warning.
    if (option == "direct" && current != "direct") {
        setSheetWarningOpen(warning, true)
    } else if (option != current) {
        sheetSave(scope, onDone, option)
    } else {
        setSheetWarningOpen(warning, false)
    }
}

/**
 * Only the "remote" option gets the badge with its fixed text. Every other option takes the empty
 * branch.
 */
private fun recommendedBadgeBody(option: String, colors: NbColors, composer: j50, changed: Int) {
    val changedParams = changed and 3 != 2
    val forceFlag = changed and 1
    val composerImpl = composer as wt0
    if (composerImpl.S(forceFlag, changedParams)) {
        if (option == "remote") {
            composerImpl.b0(2095823555)
            val label = T("\u63a8\u8350")
            val accentInk_0d7_KjU = colors.accentInk_0d7_KjU
            val fontSize = f31.G(11)
            val weight = hr0.Y
            val clipped = fl1.k(rr1.R(io1.a, 6f, 0f, 0f, 0f, 14), yf2.a(6f))
            val background = j61.h(clipped, colors.accentSoft_0d7_KjU, ca0.e)
            s23.b(label, rr1.O(background, 6f, 1f), accentInk_0d7_KjU, fontSize, weight, null, 0L, null, null, 0L, 0, false, 0, 0, null, composerImpl, 1597440, 0, 262056)
            composerImpl.p(false)
        } else {
            composerImpl.b0(2096141367)
            composerImpl.p(false)
        }
    } else composerImpl.V()
}

/**
 * onDone runs as soon as launch returns, not after updateSettings, so the sheet can close before
 * the save ends.
 */
private fun sheetSave(scope: CoroutineScope, onDone: () -> Unit, value: String) {
    scope.launch {
        val map = LinkedHashMap<String, e81>()
        val setting = f81.c(value)
        map["bypassResolve"] = setting
        val settings = u81(map)
        Repo.updateSettings(settings)
    }
    onDone()
}

/**
 * These three setters make the same write. Each serves one flag: the chip's expanded flag, the
 * picker's warning and the sheet's warning.
 */
private fun setChipOpened(mutableState: xq1, state: Boolean) {
    mutableState.value = state
}

private fun setPickerOpen(mutableState: xq1, state: Boolean) {
    mutableState.value = state
}

private fun setSheetWarningOpen(mutableState: xq1, state: Boolean) {
    mutableState.value = state
}
