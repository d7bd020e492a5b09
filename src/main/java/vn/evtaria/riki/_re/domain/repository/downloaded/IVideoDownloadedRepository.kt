/*
 * Contract for listing downloaded videos in groups and removing a video's locally saved info.
 */
package vn.evtaria.riki._re.domain.repository.downloaded

import vn.evtaria.riki._re.domain.entities.downloaded.GroupTyeDownload

interface IVideoDownloadedRepository {
    fun getVideoDownloaded(): List<GroupTyeDownload>
    fun removeInfoVideoInDataLocal(idVideo: Int)
}
