/*
 * Shows downloaded videos as a horizontal list of groups above a vertical list of videos, with a
 * player frame, and passes user actions to the presenter. On initData the presenter loads the
 * groups and answers through bindData, which builds the group adapter and reports bindDataSuccess
 * so the presenter can call displayGroupAndVideoAt. A group click fills the shared video adapter
 * and wires item, remove and play callbacks. Removal goes through the download tracker, whose
 * listener reports success to the presenter; notifyThatVideoWasRemoved then drops the row and may
 * switch to the empty state.
 */
package vn.evtaria.riki._re.ui.screen.downloaded

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import javax.inject.Inject
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BasePlayerFragment
import vn.evtaria.riki._re.di.component.ApplicationComponent
import vn.evtaria.riki._re.domain.entities.downloaded.DownloadedItem
import vn.evtaria.riki._re.domain.entities.downloaded.GroupTyeDownload
import vn.evtaria.riki._re.domain.exodownload.RikiDownloadTracker
import vn.evtaria.riki._re.domain.exodownload.RikiDownloadUtil
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog

class DownloadedFragment: BasePlayerFragment<DownLoadedContract.View, DownLoadedContract.Presenter<DownLoadedContract.View>>(),
  DownLoadedContract.View {
  override var frameLayoutContainPlayerView: FrameLayout? = null
  override var playerView: PlayerView? = null
  override fun inject(component: ApplicationComponent) {
    component.inject(this)
  }

  /**
   * Set by component.inject in inject(); until then it is null, and every presenter call made
   * through ?. is skipped.
   */
  @set:Inject override var presenter: DownLoadedContract.Presenter<DownLoadedContract.View>? = null

  override fun getLayoutResId(): Int = R.layout.screen_downloaded

  override fun isShowActionBar(): Boolean = true

  override fun initPlayerView() {
    setTittleScreen(resources.getString(R.string.personal_screen_text_downloaded))
    // Uses requireView, so this must run after the fragment's view exists or it throws.
    frameLayoutContainPlayerView = requireView().findViewById(R.id.downloadedFrameLayout)
    playerView = requireView().findViewById(R.id.downloadedPlayerView)
  }

  override fun initData(argument: Bundle?) {
    super.initData(argument)
    presenter?.getVideoDownloaded()
  }

  //Bind data into View

  override fun bindData(listGroupType: List<GroupTyeDownload>) {
    // For an empty list, shows the empty text, hides the player frame and returns before any
    // adapter is built, so bindDataSuccess is not reported.
    if(listGroupType.isEmpty()){
      requireView().findViewById<RikiTextView>(R.id.textEmptyDataDownload).visibility = View.VISIBLE
      requireView().findViewById<FrameLayout>(R.id.downloadedFrameLayout).visibility = View.INVISIBLE
      return
    }
    requireView().findViewById<RikiTextView>(R.id.textEmptyDataDownload).visibility = View.INVISIBLE
    requireView().findViewById<FrameLayout>(R.id.downloadedFrameLayout).visibility = View.VISIBLE
    // A new group adapter replaces any previous one each time data is bound.
    val groupDownloadAdapter = GroupDownloadAdapter()
        .setData(listGroupType)
        .setItemClickCallback {
          handleClickGroup(it)
        }
    requireView().findViewById<RecyclerView>(R.id.collectionGroupDownload).apply {
      layoutManager = LinearLayoutManager(this@DownloadedFragment.context, LinearLayoutManager.HORIZONTAL, false)
      adapter = groupDownloadAdapter
    }
    // Reported only after the group list has its adapter, so a follow-up selection can find it.
    presenter?.bindDataSuccess()
  }

  override fun displayGroupAndVideoAt() {
    // Each step is posted to run after the list's pending layout; if an adapter is missing or of
    // another type, the safe cast gives null and that step is skipped.
    requireView().findViewById<RecyclerView>(R.id.collectionGroupDownload).post {
      (requireView().findViewById<RecyclerView>(R.id.collectionGroupDownload).adapter as? GroupDownloadAdapter)
          ?.requestShownPosition(0){
            requireView().findViewById<RecyclerView>(R.id.collectionVideoDownloaded).post {
              (requireView().findViewById<RecyclerView>(R.id.collectionVideoDownloaded).adapter as? DownloadItemAdapter)
                  ?.requestSelectItem(0)
            }
          }
    }
  }

  /**
   * Does nothing until a group click has given the video list its adapter.
   */
  override fun displayVideoAt(idItem: Int) {
    (requireView().findViewById<RecyclerView>(R.id.collectionVideoDownloaded).adapter as? DownloadItemAdapter)
        ?.requestDisplayItem(idItem)
  }

  //This call back to support remove item
  override fun removeVideo(downloadItem: DownloadedItem?) {
    (requireView().findViewById<RecyclerView>(R.id.collectionVideoDownloaded).adapter as? DownloadItemAdapter)
        ?.notifyShownWaitingDeleteProgressView(downloadItem)
    //Add listener
    RikiDownloadUtil.getDownloadTracker(context)
        ?.addListener(downloadListener)
    //Remove request exoplayer
    RikiDownloadUtil.getDownloadTracker(context)
        ?.requestRemove(Uri.parse(downloadItem?.url))
  }

  /**
   * Added in removeVideo before requestRemove is sent. It detaches itself on completed or removed
   * events, while prepare and failed events leave it registered.
   */
  private val downloadListener = object : RikiDownloadTracker.Listener{
    override fun onPrepareDownload() {
    }

    override fun onDownloadsCompleted() {
      RikiDownloadUtil.getDownloadTracker(context)
          ?.removeListener(this)
    }

    override fun onDownloadFailed() {
    }

    override fun onDownloadsRemoved() {
      // Tracker-confirmed removal goes to the presenter before the listener detaches.
      presenter?.removeSuccess()
      RikiDownloadUtil.getDownloadTracker(context)
          ?.removeListener(this)
    }
  }

  override fun notifyThatVideoWasRemoved(downloadItem: DownloadedItem?) {
    (requireView().findViewById<RecyclerView>(R.id.collectionVideoDownloaded).adapter as? DownloadItemAdapter)
        ?.notifyRemoveItem(downloadItem)
    //Remove group if empty
    requireView().findViewById<RecyclerView>(R.id.collectionVideoDownloaded).post{
      (requireView().findViewById<RecyclerView>(R.id.collectionGroupDownload).adapter as? GroupDownloadAdapter)
          ?.handleGroupEmpty{
            // Same empty state as the empty branch of bindData, run through the group adapter's
            // handleGroupEmpty.
            requireView().findViewById<RikiTextView>(R.id.textEmptyDataDownload).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.downloadedFrameLayout).visibility = View.INVISIBLE
          }
    }
  }

  override fun maybeRemoveFrame(downloadItem: DownloadedItem?) {
    // Example: item url "a" while "a" plays clears the player; a different or null playing url
    // gives false and playback continues. A null item url makes the left side null, which is not
    // true.
    if(downloadItem?.url?.contentEquals(videoServiceController?.getUrlPlaying()) == true){
      videoServiceController?.cleaMediaItem()
    }
  }

  private fun handleClickGroup(
      group: GroupTyeDownload?
  ){
    // The first click creates the adapter, its remove dialog and a vertical layout. Later clicks
    // reuse it, swapping in the group's items and redrawing everything.
    if(requireView().findViewById<RecyclerView>(R.id.collectionVideoDownloaded).adapter == null){
      val downloadAdapter = DownloadItemAdapter()
          .setData(group?.listItem)
          .setIconRemoveCallback {
            RikiAlertDialog()
                .setTitleDialog(resources.getString(R.string.dialog_text_title_delete_video))
                .setContentDialog("${resources.getString(R.string.dialog_text_content_delete_video)} ${it?.title}")
                .cancelInvokeNegativeWhenDestroy()
                .setPositiveCallback {
                  // The presenter is asked to remove the item only after the user confirms the
                  // dialog.
                  presenter?.iconRemoveClicked(it)
                }
                .show(childFragmentManager, RikiAlertDialog::class.toString())
          }
      requireView().findViewById<RecyclerView>(R.id.collectionVideoDownloaded).apply {
        adapter = downloadAdapter
        layoutManager = LinearLayoutManager(this@DownloadedFragment.context)
      }
    }else{
      (requireView().findViewById<RecyclerView>(R.id.collectionVideoDownloaded).adapter as? DownloadItemAdapter)
          ?.setData(group?.listItem)
      (requireView().findViewById<RecyclerView>(R.id.collectionVideoDownloaded).adapter as? DownloadItemAdapter)
          ?.notifyDataSetChanged()
    }
    (requireView().findViewById<RecyclerView>(R.id.collectionVideoDownloaded).adapter as? DownloadItemAdapter)
        ?.setItemClickCallback {
          // Null items are ignored. This callback is registered again on every group click, so
          // group here is the most recently clicked one.
          it?.let { item ->
            presenter?.itemClickAt(group?.id ?: -1, item.id){
              if(it){
                // true plays the item from its stored url.
                setDataVideoLocal(item.url)
              }else{
                // false clears the current media and shows a renewal dialog that names the group's
                // course title.
                videoServiceController?.cleaMediaItem()
                RikiAlertDialog()
                    .setTitleDialog("Gia hạn khoá học Vip+")
                    .setContentDialog("Khoá học '${group?.titleCourse}' của bạn đã hết hạn VIP+. Vui lòng gia hạn để sử dụng tính năng này!")
                    .cancelInvokeNegativeWhenDestroy()
                    .canCancelWhenTouchOutside()
                    .setPositiveCallback{

                    }
                    .show(childFragmentManager, RikiAlertDialog::class.toString())
              }
            }
          }
        }
    // Posted so the adapter changes are applied before the presenter handles the group.
    requireView().findViewById<RecyclerView>(R.id.collectionVideoDownloaded).post {
      presenter?.groupClickAt(group?.id ?: -1)
    }
  }

  /**
   * Errors, loading state and completion reported to this view are ignored.
   */
  override fun reportError(textError: String) {
  }

  override fun displayLoadingVideo(show: Boolean) {
  }

  override fun displayError(show: Boolean, contentError: String) {
  }

  override fun videoCompleted() {}
}
