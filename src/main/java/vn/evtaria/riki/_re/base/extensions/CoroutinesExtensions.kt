package vn.evtaria.riki._re.base.extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive

// Emits 0 every timeIntervalMs while the scope is active
fun CoroutineScope.interval(timeIntervalMs: Long): Flow<Long> = flow {
    // The first 0 is emitted at once. isActive checks the receiver scope, while delay stops the
    // loop if collection is cancelled.
    while (isActive) {
        emit(0)
        delay(timeIntervalMs)
    }
}
