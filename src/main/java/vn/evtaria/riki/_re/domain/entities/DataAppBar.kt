/*
 * Four mutable flags, each telling whether one dot indicator is shown.
 */
package vn.evtaria.riki._re.domain.entities

data class DataAppBar(
    var dotStoreIsShowing: Boolean,
    var dotTestIsShowing: Boolean,
    var dotNotificationIsShowing: Boolean,
    var dotPersonalIsShowing: Boolean,
)
