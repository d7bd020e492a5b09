/*
 * Builds the downloaded-video list by walking every download known to the download tracker,
 * reading each one's JSON details from SharedPreferences by its key, keeping only those owned by
 * the current user's email, and grouping them by type. The grouped list lives in one field that
 * createData clears and refills, so the constructor and every getVideoDownloaded call rebuild it
 * from scratch. Removal only deletes stored details; the in-memory list reflects it on the next
 * rebuild.
 */
package vn.evtaria.riki._re.domain.repository.downloaded

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import javax.inject.Inject
import vn.evtaria.riki._re.base.extensions.getEmailUser
import vn.evtaria.riki._re.domain.entities.downloaded.DownloadedItem
import vn.evtaria.riki._re.domain.entities.downloaded.GroupTyeDownload
import vn.evtaria.riki._re.domain.exodownload.RikiDownloadUtil

class VideoDownloadedRepository @Inject constructor(
    private val context: Context,
    private val sharedPreferences: SharedPreferences
) : IVideoDownloadedRepository {
    /**
     * getVideoDownloaded returns this same instance, so a list a caller got earlier is emptied and
     * refilled by later calls.
     */
    private val listGroupTypeDownload = arrayListOf<GroupTyeDownload>()

    init {
        createData()
    }

    override fun getVideoDownloaded(): List<GroupTyeDownload> {
        createData()
        return listGroupTypeDownload
    }

    /**
     * The break leaves only the inner loop, so every group is still searched and each matching
     * item's stored entry, keyed by its url, is deleted.
     */
    override fun removeInfoVideoInDataLocal(idVideo: Int) {
        for (i in listGroupTypeDownload.indices) {
            for (j in listGroupTypeDownload[i].listItem.indices) {
                if (listGroupTypeDownload[i].listItem[j].id == idVideo) {
                    val editor = sharedPreferences.edit()
                    editor.remove(listGroupTypeDownload[i].listItem[j].url)
                    editor.apply()
                    break
                }
            }
        }
    }

    private fun createData() {
        listGroupTypeDownload.clear()
        val downloadTracker = RikiDownloadUtil.getDownloadTracker(context)

        for ((key, _) in downloadTracker.downloads) {
            // Downloads without saved info are shown as unknown items
            val downloadedItemJson = sharedPreferences.getString(key.toString(), "")
            val downloadedItem: DownloadedItem
            if (downloadedItemJson == null || downloadedItemJson.isEmpty())
                downloadedItem = DownloadedItem("Unknow", -1, key.toString(), "Unknow", -1, "Unknow")
            else {
                downloadedItem = Gson().fromJson(downloadedItemJson, DownloadedItem::class.java)
            }

            // Skips items whose owner is not the current user's email string.
            if (!downloadedItem.owner.contentEquals(context.getEmailUser().toString())) continue

            if (listGroupTypeDownload.size == 0) {
                val list = arrayListOf(downloadedItem)
                listGroupTypeDownload.add(GroupTyeDownload(downloadedItem.idOfType, downloadedItem.type, list))
            } else {
                var addNew = true
                for (i in 0 until listGroupTypeDownload.size) {
                    if (downloadedItem.type == listGroupTypeDownload[i].titleCourse) {
                        addNew = false
                        (listGroupTypeDownload[i].listItem as ArrayList<DownloadedItem>).add(downloadedItem)
                        break
                    }
                }
                if (addNew) {
                    val list = arrayListOf(downloadedItem)
                    listGroupTypeDownload.add(GroupTyeDownload(downloadedItem.idOfType, downloadedItem.type, list))
                }
            }
        }
    }


}
