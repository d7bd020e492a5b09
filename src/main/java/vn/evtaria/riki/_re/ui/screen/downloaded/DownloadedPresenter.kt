/*
 * Loads the downloaded videos, grouped by type, together with the account's VIP course ids, sorts
 * each group's items by id, and passes the groups to the view. A click stores the selected group
 * and item pair, so that clicking that group later reopens the video. VIP access is checked
 * against the loaded ids. Removal takes two steps: the clicked item is stored and the view removes
 * it, and removeSuccess then deletes its local record and notifies the view.
 */
package vn.evtaria.riki._re.ui.screen.downloaded

import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.zip
import vn.evtaria.riki._re.domain.entities.downloaded.DownloadedItem
import vn.evtaria.riki._re.domain.entities.downloaded.GroupTyeDownload
import vn.evtaria.riki._re.domain.repository.account.IAccountRepository
import vn.evtaria.riki._re.domain.repository.downloaded.IVideoDownloadedRepository

class DownloadedPresenter @Inject constructor(
    private val downloadedRepository: IVideoDownloadedRepository,
    private val accountRepository: IAccountRepository
) : DownLoadedContract.Presenter<DownLoadedContract.View>() {

    private var itemPrepareToRemove: DownloadedItem? = null
    private var listVipCourses: List<Short>? = null
    private var positionItemSelected = Pair(-1, -1)

    override fun getVideoDownloaded() {
        view?.displayLoadingView(true)
        presenterScope.launch {
            flow {
                emit(downloadedRepository.getVideoDownloaded())
            }.zip(
                flow {
                    emit(accountRepository.getVipCourseInMyAccountAsync().await())
                }
            ) { listGroupTypes: List<GroupTyeDownload>, vipCourses: List<Short> ->
                for (groupTyeDownload in listGroupTypes) {
                    // Only lists that are ArrayLists are sorted in place; other list types keep
                    // repository order.
                    val listItem = groupTyeDownload.listItem as? ArrayList<DownloadedItem>
                    if (listItem != null && listItem.size > 1) {
                        listItem.sortBy { it.id }
                    }
                }
                // View calls go to Dispatchers.Main, and the new Job detaches this child from the
                // enclosing coroutine.
                launch(Dispatchers.Main + Job()) {
                    view?.displayLoadingView(false)
                    view?.bindData(listGroupTypes)
                }
                // Until this runs, listVipCourses is null and itemClickAt reports false.
                listVipCourses = vipCourses
            }.collect()
        }
    }

    override fun bindDataSuccess() {
        view?.displayGroupAndVideoAt()
    }

    override fun itemClickAt(idGroup: Int, idItem: Int, callback: (needAccessVipCourse: Boolean) -> Unit) {
        positionItemSelected = Pair(idGroup, idItem)
        // With VIP ids [3, 7], idGroup 7 gives true; 4 gives false.
        if (listVipCourses?.contains(idGroup.toShort()) == true) {
            callback(true)
        } else {
            callback(false)
        }
    }

    override fun groupClickAt(idGroup: Int) {
        // After itemClickAt(2, 5), groupClickAt(2) shows video 5, while groupClickAt(3) does
        // nothing; the initial pair (-1, -1) matches no real group.
        if (positionItemSelected.first == idGroup) {
            view?.displayVideoAt(positionItemSelected.second)
        }
    }

    override fun iconRemoveClicked(downloadItem: DownloadedItem?) {
        itemPrepareToRemove = downloadItem
        view?.removeVideo(downloadItem)
    }

    override fun removeSuccess() {
        // Without a stored item, -1 is passed as the id.
        downloadedRepository.removeInfoVideoInDataLocal(itemPrepareToRemove?.id ?: -1)
        view?.notifyThatVideoWasRemoved(itemPrepareToRemove)
        view?.maybeRemoveFrame(itemPrepareToRemove)
    }
}
