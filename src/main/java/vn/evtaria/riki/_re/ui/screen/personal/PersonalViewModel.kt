/*
 * Holds the user's data as LiveData that each repository callback result replaces, so every active
 * observer sees each update; loading is started from the property's initializer. Logout is passed
 * to the repository, and the caller's callback runs when it finishes.
 */
package vn.evtaria.riki._re.ui.screen.personal

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import javax.inject.Inject

import vn.evtaria.riki._re.domain.entities.Resource
import vn.evtaria.riki._re.domain.entities.personal.UserData
import vn.evtaria.riki._re.domain.repository.user.IUserRepository

class PersonalViewModel @Inject constructor(private val userRepository: IUserRepository) :
    ViewModel() {

    val userData: MutableLiveData<Resource<UserData>> = MutableLiveData<Resource<UserData>>().also {
        loadData()
    }

    fun loadData() {
        userRepository.getUserInfo {
            userData.value = it
        }
    }

    fun requestLogout(callbackLogout: () -> Unit) {
        userRepository.requestLogOut { callbackLogout.invoke() }
    }
}
