/*
 * Builds the row for one connection index. invoke reads items[index] and passes it to ConnRow with
 * zc1.a(scope, null, 7) and both callbacks; when comp.S returns false, only comp.V runs.
 */
package dev.ralmevo.nextbox.ui.screens

import unnamed.j50
import unnamed.wt0
import unnamed.zc1

class ConnectionItemContent(
    private val items: List<Conn>,
    private val onShowPath: Function2<Any?, Any?, Unit>,
    private val onClose: Function1<Any?, Unit>,
) : Function4<zc1, Int, j50?, Int, Unit> {
    override operator fun invoke(scope: zc1, index: Int, composer: j50?, changed: Int) {
        val comp = composer as wt0
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = dirty or if (comp.f(scope)) 4 else 2
        }
        if ((changed and 48) == 0) {
            dirty = dirty or if (comp.d(index)) 32 else 16
        }
        if (comp.S(dirty and 1, (dirty and 147) != 146)) {
            // items.get throws IndexOutOfBoundsException when index is outside items.
            val conn: Conn = items.get(index)
            comp.b0(1371409325)
            ConnRow(conn, zc1.a(scope, null, 7), onShowPath, onClose, comp, 0)
            comp.p(false)
        } else {
            comp.V()
        }
    }
}
