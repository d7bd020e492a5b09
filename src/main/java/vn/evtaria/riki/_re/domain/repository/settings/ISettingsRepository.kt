/*
 * Settings contract: a flow of the current settings and a setter for testing mode that reports the
 * updated switch map through a callback.
 */
package vn.evtaria.riki._re.domain.repository.settings

import kotlinx.coroutines.flow.Flow
import vn.evtaria.riki._re.domain.entities.Resource
import vn.evtaria.riki._re.domain.entities.settings.SettingsData

interface ISettingsRepository {
    suspend fun getSettingsData(): Flow<Resource<SettingsData>>
    suspend fun setDataTestingMode(mode: Boolean, callback: (Resource<Map<String, Boolean>>) -> Unit)

    companion object {
        const val KEY_SWITCH_TESTING_MODE = "key_testing_mode"
    }
}
