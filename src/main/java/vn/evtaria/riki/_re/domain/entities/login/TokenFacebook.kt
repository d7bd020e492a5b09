/*
 * Wraps a single Facebook token string that has no JSON name annotation.
 */
package vn.evtaria.riki._re.domain.entities.login

data class TokenFacebook(
    val token: String
)
