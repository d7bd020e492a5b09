/*
 * Holds the switch-state map as LiveData for the settings screen. On creation it starts collecting
 * the repository's settings and wraps each emitted map in a success Resource. Writes go to the
 * repository, and the Resource its callback returns replaces the same LiveData value.
 */
package vn.evtaria.riki._re.ui.screen.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import vn.evtaria.riki._re.domain.entities.Resource
import vn.evtaria.riki._re.domain.repository.settings.ISettingsRepository

class SettingsViewModel @Inject constructor(
    val settingsRepository: ISettingsRepository
) : ViewModel() {

    val _mapDataSwitch = MutableLiveData<Resource<Map<String, Boolean>>>()
    private val mapDataSwitch : LiveData<Resource<Map<String, Boolean>>> = _mapDataSwitch
    fun getMapDataSwitch() = mapDataSwitch

    init {
        viewModelScope.launch {
            settingsRepository.getSettingsData().collect {
                // This runs on the main dispatcher, so value can be set directly; a null data
                // field yields success with a null map.
                _mapDataSwitch.value = Resource.success(it.data?.mapDataSwitch)
            }
        }
    }

    fun setDataTestingMode(mode: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            settingsRepository.setDataTestingMode(mode){
                // postValue is used because this callback runs on the IO dispatcher.
                _mapDataSwitch.postValue(it)
            }
        }
    }


}
