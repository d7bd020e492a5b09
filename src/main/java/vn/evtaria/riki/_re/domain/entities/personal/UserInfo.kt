/*
 * Profile values where callers must supply name and phone, and every other field falls back to its
 * default.
 */
package vn.evtaria.riki._re.domain.entities.personal

data class UserInfo(
    val name: String,
    val address: String = "VN",
    val country: Int = -1,
    val phone: String,
    val birthday: String = "02/02/2020",
    val level: String = "N6",
    val gender: Int = 1

)
