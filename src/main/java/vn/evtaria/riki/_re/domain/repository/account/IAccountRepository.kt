/*
 * Contract for getting the account's VIP course ids as Short values.
 */
package vn.evtaria.riki._re.domain.repository.account

import kotlinx.coroutines.Deferred

interface IAccountRepository {
    fun getVipCourseInMyAccountAsync(): Deferred<List<Short>>
}
