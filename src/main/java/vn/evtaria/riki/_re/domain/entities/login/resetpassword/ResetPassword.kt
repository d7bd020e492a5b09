/*
 * Holds the email, the new password and its confirmation under password_confirmation, plus the
 * reset code.
 */
package vn.evtaria.riki._re.domain.entities.login.resetpassword

import com.google.gson.annotations.SerializedName

data class ResetPassword(
    val email: String,
    val password: String,
    @SerializedName("password_confirmation")
    val passwordConfirm: String,
    val code: String
)
