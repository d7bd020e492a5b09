package vn.evtaria.riki._re.domain.entities.fcm

/**
 * data can be null only when T itself is a nullable type.
 */
data class FCMNotification<T>(
    /**
     * Tiêu đề của notification
     */
    val title: String?,
    /**
     * Nội dung của notification
     */
    val body: String?,
    /**
     * Hình ảnh của notification (có thể null)
     */
    val urlImage: String?,
    /**
     * Dữ liệu được trả về kèm theo, ví dụ @see [FCMDataComment]
     */
    val data: T
)
