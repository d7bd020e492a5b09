/*
 * Holds settings switches as a map from a string key to an on/off flag.
 */
package vn.evtaria.riki._re.domain.entities.settings

data class SettingsData(
    val mapDataSwitch: Map<String, Boolean>
)
