/*
 * Generic result wrapper carrying a status, optional data and optional message, built through
 * factories that fix the status: success and loading carry no message, and expired carries no
 * data.
 */
package vn.evtaria.riki._re.domain.entities

data class Resource<T>(
    val status: Status,
    val data: T?,
    val message: String?
) {
    companion object {
        fun <T> success(data: T?): Resource<T> =
            Resource(Status.SUCCESS, data, null)
        fun <T> expired(message: String): Resource<T> =
            Resource(Status.EXPIRED, null, message)
        /**
         * Unlike expired, error can carry data with its message; data defaults to null.
         */
        fun <T> error(message: String, data: T? = null): Resource<T> =
            Resource(Status.ERROR, data, message)
        fun <T> loading(data: T? = null): Resource<T> =
            Resource(Status.LOADING, data, null)
    }
    enum class Status {
        SUCCESS, EXPIRED, ERROR, LOADING
    }
}
