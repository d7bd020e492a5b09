/*
 * Wraps one nullable integer named success, read from a reply.
 */
package vn.evtaria.riki._re.domain.entities.test

data class Marked(
    val success: Int?
)
