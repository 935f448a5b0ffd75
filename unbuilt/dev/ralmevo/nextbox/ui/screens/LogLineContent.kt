/*
 * Renders one log line per index inside a column: a thin divider for every index after 0, a row
 * with the time and a level label, then the message text. line.level chooses both the label text
 * and its badge color. A CopyLogLineAction and EmptyCallback are kept in comp's slots across calls
 * and passed to rr1.u to build the column modifier. Every group and node opened on comp is closed
 * in reverse order before invoke returns.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import dev.ralmevo.nextbox.ui.theme.NbColors
import unnamed.b50
import unnamed.eg2
import unnamed.f31
import unnamed.fh
import unnamed.hr0
import unnamed.i50
import unnamed.io1
import unnamed.iq2
import unnamed.j50
import unnamed.j7
import unnamed.l51
import unnamed.my2
import unnamed.n2
import unnamed.o10
import unnamed.o80
import unnamed.rr1
import unnamed.s23
import unnamed.wt0
import unnamed.zc1

class LogLineContent(
    private val items: List<LogLine>,
    private val c: NbColors,
    private val toast: Toaster,
) : Function4<zc1, Int, j50?, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(scope: zc1, index: Int, composer: j50?, changed: Int) {
        val comp = composer as wt0
        var dirty = changed
        // When changed has neither bit 2 nor bit 4 set, dirty gains 4 if comp.f(scope) is true and
        // 2 if not. index is handled the same way with 32 or 16.
        if ((changed and 6) == 0) {
            dirty = dirty or if (comp.f(scope)) 4 else 2
        }
        if ((changed and 48) == 0) {
            dirty = dirty or if (comp.d(index)) 32 else 16
        }
        // 147 masks bits 1, 2, 16 and 128, so the test fails only when 2, 16 and 128 are set and 1
        // is clear. For example, changed 0 with both checks false gives dirty 18, and 18 and 147
        // is 18, not 146, so the body runs.
        if (comp.S(dirty and 1, (dirty and 147) != 146)) {
            val line: LogLine = items.get(index)
            comp.b0(1527951001)
            // Level 2 or below gives c.bad, level 3 gives c.mid, and any other level, such as 5,
            // gives c.text.
            val badge: Long =
                (if (line.level <= 2) c.bad else (if (line.level == 3) c.mid else c.text)).value.toLong()
            val base = io1.a
            val fullWidth = iq2.b(base, 1f)

            // remembered copy action, recreated when the line or the toaster changes
            val invalid = comp.f(line) or comp.h(toast)
            var copyAction: Any? = comp.P()
            val empty = i50.a
            if (invalid || copyAction === empty) {
                copyAction = CopyLogLineAction(line, toast)
                comp.k0(copyAction)
            }
            // This second slot is filled once with EmptyCallback and never replaced, because it
            // depends on no input.
            var emptyAction: Any? = comp.P()
            if (emptyAction === empty) {
                emptyAction = EmptyCallback
                comp.k0(emptyAction)
            }
            // The casts hold only because these two slots are written with nothing but the two
            // Function0 values above.
            val lineModifier = rr1.u(
                fullWidth,
                false,
                copyAction as Function0<Unit>,
                false,
                emptyAction as Function0<Unit>,
                239
            )

            // outer column node
            val columnPolicy = o10.a(fh.c, n2.h0, comp, 0)
            val columnHash = comp.T.hashCode()
            val columnLocals = comp.l()
            val columnModifier = j7.Y(comp, lineModifier)
            val constructor = b50.b
            comp.e0()
            // Here comp.S is read as a property. When it is true, the node is created with b50.b;
            // otherwise comp.n0 runs.
            if (comp.S) {
                comp.k(constructor)
            } else {
                comp.n0()
            }
            val setPolicy = b50.f
            // The setters run in a fixed order: policy, locals, hash, then l51.w with b50.h, then
            // the modifier. The row below repeats this order.
            l51.y(comp, setPolicy, columnPolicy)
            val setLocals = b50.e
            l51.y(comp, setLocals, columnLocals)
            val setHash = b50.g
            l51.y(comp, setHash, columnHash)
            val applyHash = b50.h
            l51.w(comp, applyHash)
            val setModifier = b50.d
            l51.y(comp, setModifier, columnModifier)

            // separator above every line but the first
            if (index > 0) {
                comp.b0(306351304)
                j7.E(null, 0.5f, c.line.value.toLong(), comp, 48, 1)
            } else {
                comp.b0(306402237)
            }
            comp.p(false)

            // header row with time and level
            val rowPadding = rr1.R(base, 0f, 7f, 0f, 0f, 13)
            val verticalAlignment = n2.f0
            val rowPolicy = eg2.a(fh.b, verticalAlignment, comp, 48)
            val rowHash = comp.T.hashCode()
            val rowLocals = comp.l()
            val rowModifier = j7.Y(comp, rowPadding)
            comp.e0()
            if (comp.S) {
                comp.k(constructor)
            } else {
                comp.n0()
            }
            l51.y(comp, setPolicy, rowPolicy)
            l51.y(comp, setLocals, rowLocals)
            // o80.r takes the place of the separate hash set and b50.h step used for the column.
            o80.r(rowHash, comp, setHash, comp, applyHash)
            l51.y(comp, setModifier, rowModifier)
            val time: String = line.time
            val timeSize = f31.F(11.5)
            val mutedColor = c.muted.value.toLong()
            val font = my2.c
            s23.b(
                time, null, mutedColor, timeSize, null, font, 0L, null, null, 0L, 0, false, 0, 0, null,
                comp, 24576, 0, 261994
            )
            // Only level 2 or below reads 错误. Levels 3 and higher all read 警告, even when their
            // badge color is c.text.
            val message: String = T(if (line.level <= 2) "错误" else "警告")
            val levelSize = f31.G(11)
            val levelWeight = hr0.Y
            s23.b(
                message, rr1.R(base, 8f, 0f, 0f, 0f, 14), badge, levelSize, levelWeight, null, 0L, null,
                null, 0L, 0, false, 0, 0, null, comp, 1597488, 0, 262056
            )
            // This closes the row opened by the second e0. The next p(true) closes the column, and
            // p(false) matches the b0 at the top of this branch.
            comp.p(true)

            // line text
            val text: String = line.text
            val textSize = f31.F(11.5)
            val textLineHeight = f31.G(15)
            val textColor = c.text.value.toLong()
            s23.b(
                text, rr1.R(base, 0f, 2f, 0f, 7f, 5), textColor, textSize, null, font, 0L, null, null,
                textLineHeight, 0, false, 0, 0, null, comp, 24624, 48, 259944
            )
            comp.p(true)
            comp.p(false)
        } else {
            // Reached when comp.S(...) returns false; no item is read from items.
            comp.V()
        }
    }
}
