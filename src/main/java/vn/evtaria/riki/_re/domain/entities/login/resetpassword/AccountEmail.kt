package vn.evtaria.riki._re.domain.entities.login.resetpassword

import com.google.gson.annotations.SerializedName

/**
 * Its only field is sent as "email"; the annotation fixes that key.
 */
data class AccountEmail (
    @SerializedName("email")
    val email: String // Email address of the user.
)
