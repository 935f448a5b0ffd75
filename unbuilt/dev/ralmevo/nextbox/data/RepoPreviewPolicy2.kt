/*
 * Encodes the policy as JSON, lets Nbcore expand it, and decodes the returned JSON as a list of
 * nodes.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.nbcore.Nbcore
import kotlinx.serialization.builtins.ListSerializer

/** 预览策略展开后的节点，读不到返回空。 */
internal fun previewPolicy2(policy: Policy): List<PolicyNode> = try {
    nbJson.decodeFromString(ListSerializer(PolicyNode.serializer()), Nbcore.previewPolicy(nbJson.encodeToString(Policy.serializer(), policy)))
} catch (_: Throwable) {
    // Any failure, including an Error, gives an empty list.
    emptyList()
}
