/*
 * Holds the email and password pair sent for an account login.
 */
package vn.evtaria.riki._re.domain.entities.login

data class AccountLogin (
    val email: String,
    val password: String
)
