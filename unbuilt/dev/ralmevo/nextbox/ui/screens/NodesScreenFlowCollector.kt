/*
 * Maps each emitted value to whether it is non-null and forwards that Boolean to the delegate.
 */
package dev.ralmevo.nextbox.ui.screens

import kotlinx.coroutines.flow.FlowCollector

class NodesScreenFlowCollector<T>(private val delegate: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(it: T) { delegate.emit(it != null) } }
