/*
 * Loads VIP course ids from a "-"-separated string cached in SharedPreferences, then replaces them
 * with the server's list when the network is up. runBlocking waits for the async block, so the
 * Deferred is already complete when it is returned.
 */
package vn.evtaria.riki._re.domain.repository.account

import android.content.SharedPreferences
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.domain.AppRetrofit
import javax.inject.Inject

class AccountRepository @Inject constructor(internal val sharedPreferences: SharedPreferences) : IAccountRepository {

    override fun getVipCourseInMyAccountAsync(): Deferred<List<Short>> = runBlocking {
        async {
            val res = ArrayList<Short>()
            // Cached course ids, stored as a "-"-separated string
            val cahceArrStr = (sharedPreferences.getString("vip_courses", "") ?: "").let {
                // An empty string becomes an empty list, not [""]; e.g. "3-15" gives [3, 15].
                if (it.isNotEmpty()) it.split("-") else listOf()
            }
            cahceArrStr.forEach {
                res.add(it.toShort())
            }

            if (RikiApplication.isNetworkAvailable()) {
                try {
                    // execute() makes the request synchronously on the current thread.
                    val response = AppRetrofit.remoteDBProtocols.getVipCourses().execute()
                    val userCourseList = response.body()?.data?.vipCourses
                    with(sharedPreferences.edit()) {
                        // The server value is cached before parsing, even when it is null.
                        putString("vip_courses", userCourseList)
                        apply()
                    }

                    // A null list keeps the cached ids, and an empty string gives an empty result.
                    if (userCourseList != null)  {
                        res.clear()
                        if (userCourseList.isNotEmpty()) {
                            userCourseList.split("-").forEach {
                                res.add(it.toShort())
                            }
                        }
                    }

                } catch (ignored: Exception) {
                }
            }
            res
        }
    }
}
