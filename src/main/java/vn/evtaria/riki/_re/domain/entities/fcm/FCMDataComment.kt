package vn.evtaria.riki._re.domain.entities.fcm

/**
 * All four ids are nullable, so any may be missing.
 */
data class FCMDataComment(
    /**
     * id của part
     */
    val idPart: String?,
    /**
     * id của course
     */
    val idCourse: String?,
    /**
     * id của topic
     */
    val idTopic: String?,
    /**
     * id của comment cha
     */
    val idParentOfComment: String?
)
