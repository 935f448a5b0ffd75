/*
 * Click handler that gets the profile's share link through shareLink, copies it to the clipboard
 * and toasts a confirmation.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.ui.T
import kotlinx.coroutines.CoroutineScope

internal class ShareLinkAction(
    private val p: Profile,
    private val toast: (String) -> Unit,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        // The copy and the toast run inside the callback, after shareLink supplies the link.
        shareLink(scope, toast, p) { link ->
            copyToClipboard(link)
            toast(T("已复制分享链接"))
        }
    }
}
