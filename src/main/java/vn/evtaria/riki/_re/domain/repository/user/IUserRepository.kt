/*
 * Declares callback-based user-account operations: each request returns nothing and reports its
 * outcome later, wrapped in Resource, except logout, whose callback carries no result.
 */
package vn.evtaria.riki._re.domain.repository.user

import okhttp3.MultipartBody
import vn.evtaria.riki._re.domain.entities.Resource
import vn.evtaria.riki._re.domain.entities.personal.UserData
import vn.evtaria.riki._re.domain.entities.personal.UserInfo

interface IUserRepository {
    fun requestChangeAvatar(bodyPart: MultipartBody.Part, callback: (Resource<Boolean>) -> Unit)
    fun requestChangeUserInfo(userInfo: UserInfo, callback: (Resource<Boolean>) -> Unit)
    fun requestLogOut(callbackLogout: () -> Unit)
    fun getUserInfo(callback: (Resource<UserData>) -> Unit)
}
