/*
 * Holds the registration fields, with the confirmation written under the JSON key
 * password_confirmation.
 */
package vn.evtaria.riki._re.domain.entities.login

import com.google.gson.annotations.SerializedName

data class AccountRegister(
    val email: String,
    val password: String,
    @SerializedName("password_confirmation")
    val passwordConfirmation: String
)
