/*
 * Serves the testing-mode switch as a one-entry map. Reads come from the injected
 * SharedPreferences with true as the default when no value is stored, and the setter writes
 * through a Context extension before reading the map back for its callback.
 */
package vn.evtaria.riki._re.domain.repository.settings

import android.content.Context
import android.content.SharedPreferences
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import vn.evtaria.riki._re.base.extensions.saveToSharedPreferences
import vn.evtaria.riki._re.domain.entities.Resource
import vn.evtaria.riki._re.domain.entities.settings.SettingsData
import vn.evtaria.riki._re.domain.repository.BaseRepository
import vn.evtaria.riki._re.domain.repository.settings.ISettingsRepository.Companion.KEY_SWITCH_TESTING_MODE

class SettingsRepository @Inject constructor(
    private val context: Context,
    private val sharedPreferences: SharedPreferences
) : BaseRepository(), ISettingsRepository {
    override suspend fun getSettingsData(): Flow<Resource<SettingsData>> {
        return flow {
            // Emits one success and completes; the value is read when the flow is collected, not
            // when getSettingsData is called.
            emit(Resource.success(SettingsData(getMapDataSwitch())))
        }
    }

    override suspend fun setDataTestingMode(
        mode: Boolean,
        callback: (Resource<Map<String, Boolean>>) -> Unit
    ) {
        context.saveToSharedPreferences(KEY_SWITCH_TESTING_MODE, mode, true)
        callback(Resource.success(getMapDataSwitch()))
    }

    private fun getMapDataSwitch(): Map<String, Boolean> {
        val isTestingMode = sharedPreferences.getBoolean(KEY_SWITCH_TESTING_MODE, true)
        val map = mutableMapOf<String, Boolean>()
        map[KEY_SWITCH_TESTING_MODE] = isTestingMode
        return map
    }
}
