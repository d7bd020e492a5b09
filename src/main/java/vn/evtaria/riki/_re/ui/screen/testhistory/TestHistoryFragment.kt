/*
 * Shows the user's past test results as a list and builds a shareable JLPT certificate image from
 * any entry. On load it checks shared preferences for a stored test result. If one is found and
 * its post was not recorded as successful, the presenter is asked to push it; otherwise the
 * presenter is asked for the history. The presenter answers through bindData or showEmptyData, and
 * saveResultResponsesWhenPostData stores the post outcome. Clicking an entry hands a certificate
 * view to a photo viewer whose share and save actions write the bitmap to an image file off the
 * main thread. RikiApplication.isStartingActivityForResult is shared between the share and view
 * paths and onActivityResult.
 */
package vn.evtaria.riki._re.ui.screen.testhistory

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.extensions.imageFileNames
import vn.evtaria.riki._re.base.extensions.saveToImageFile
import vn.evtaria.riki._re.base.extensions.showActionSaveView
import vn.evtaria.riki._re.base.extensions.showChooserImage
import vn.evtaria.riki._re.base.permission.PermissionUtil
import vn.evtaria.riki._re.domain.entities.ConfigActionSave
import vn.evtaria.riki._re.domain.entities.testgeneral.DataForSaveHistoryTest
import vn.evtaria.riki._re.domain.entities.testhistory.HistoryExamination
import vn.evtaria.riki._re.ui.uicomponents.CertificateJLPTView
import vn.evtaria.riki._re.ui.uicomponents.PhotoViewerView

/**
 * Acts as the contract's View for a TestHistoryPresenter that is created together with the
 * fragment.
 */
class TestHistoryFragment : BaseFragment<TestHistoryContract.View, TestHistoryContract.Presenter<TestHistoryContract.View>>(), TestHistoryContract.View {

    /**
     * Stays null until the first list item is clicked; onDestroyView clears it so the next view
     * builds a new viewer.
     */
    private var photoViewerView: PhotoViewerView? = null

    /**
     * Holds the image written for the latest share or view. Each new write replaces it, so
     * onActivityResult deletes only the most recent file.
     */
    var uriTempWhenShareImage: Uri? = null

    /**
     * Each findViewById in this class looks up ids in this layout.
     */
    override fun getLayoutResId(): Int
        = R.layout.screen_test_history

    override fun initActions() {}

    override var presenter: TestHistoryContract.Presenter<TestHistoryContract.View>? = TestHistoryPresenter()

    override fun isShowActionBar(): Boolean
        = true

    /**
     * The same bottom background image is faded to 10% opacity once the list is bound.
     */
    override fun initViews() {
        Glide.with(requireView().findViewById<ImageView>(R.id.backgroundBottomScreenTestHis))
                .load(R.drawable.image_rikimo_jlpt)
                .into(requireView().findViewById<ImageView>(R.id.backgroundBottomScreenTestHis))
    }

    override fun initData(argument: Bundle?) {
        // The title is set before checkDataTesting, which starts the presenter request.
        setTittleScreen("Lịch sử thi")
        checkDataTesting()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // the temporary image written for viewing/sharing is removed once the viewer returns
        if (requestCode == Constant.CODE_SHARE_FILE) {
            // Frees the guard that the share and view paths set, so the next share or view can
            // start.
            RikiApplication.isStartingActivityForResult = false
            // When no temporary file was written (null), nothing is deleted. A failed delete is
            // only printed.
            uriTempWhenShareImage?.let {
                try {
                    requireContext().contentResolver.delete(it, null, null)
                }catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onDestroyView() {
        // The viewer lives in this view's container; the next view makes and adds its own.
        photoViewerView = null
        super.onDestroyView()
    }

    /**
     * While the viewer is visible, back only hides it and returns false. Otherwise it returns
     * true; what the caller does with each value is decided outside this class.
     */
    override fun onBackPressed(): Boolean {
        if (photoViewerView?.visibility == View.VISIBLE) {
            photoViewerView?.display(false)
            return false
        }
        return true
    }

    override fun bindData(listHistoryExam: List<HistoryExamination>) {
        // The recycler is set up again on every bind, and items enter with a scale animation from
        // the bottom.
        requireView().findViewById<RecyclerView>(R.id.testHistoryRecyclerView).layoutAnimation = AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.layout_animation_from_bottom_scale)
        requireView().findViewById<RecyclerView>(R.id.testHistoryRecyclerView).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.testHistoryRecyclerView).adapter = TestHistoryAdapter()
                .setData(listHistoryExam)
                .setItemClickCallback { historyExam ->
                    val sharedPreferences = context?.getSharedPreferences("RikiOnlineSharedPrefes", Context.MODE_PRIVATE)
                    // When the stored name is missing or empty, the stored email is used instead.
                    // When neither can be read, the certificate gets an empty name.
                    var nameOfUser = sharedPreferences?.getString("key_name_user", "")
                    if (nameOfUser?.isEmpty() == true) nameOfUser = sharedPreferences?.getString("key_email_user", "")
                    // Each click builds a new certificate view for the clicked entry.
                    CertificateJLPTView(requireContext(), null)
                            .setDataHistory(historyExam, nameOfUser ?: "")
                            .let {
                                // The certificate is attached to the container but kept invisible,
                                // so it takes part in layout without being seen. The viewer's
                                // close callback later removes it.
                                it.visibility = View.INVISIBLE
                                val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                                requireView().findViewById<RelativeLayout>(R.id.baseFragmentContainer).addView(it, params)
                                convertViewAndShowToPhotoView(it)
                            }
                }
        // Fades the background to 0.1 alpha over 300 ms so the list stands out.
        requireView().findViewById<ImageView>(R.id.backgroundBottomScreenTestHis).animate().alpha(0.1f).setDuration(300).start()
    }

    /**
     * Adds a centered message with large side margins. Each call adds another TextView.
     */
    override fun showEmptyData() {
        val textView = TextView(requireContext())
        textView.text = resources.getString(R.string.test_history_empty_data)
        textView.gravity = Gravity.CENTER
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        params.marginStart = resources.getDimensionPixelSize(R.dimen.default_margin_xlarge)
        params.marginEnd = resources.getDimensionPixelSize(R.dimen.default_margin_xlarge)
        requireView().findViewById<RelativeLayout>(R.id.testHistoryContainer).addView(textView, params)
    }

    override fun saveResultResponsesWhenPostData(isSuccess: Boolean) {
        val sharePref = requireContext().getSharedPreferences("RikiOnlineSharedPrefes", Context.MODE_PRIVATE)
        val editor = sharePref.edit()
        // checkDataTesting reads this flag on the next load to decide between pushing the stored
        // result and requesting the history. apply writes in the background.
        editor.putBoolean("key_data_post", isSuccess)
        editor.apply()
    }

    @SuppressLint("CheckResult")
    private fun convertViewAndShowToPhotoView(view: View) {
        // The photo viewer is created once for each view and kept. Later clicks only hand it the
        // new certificate view.
        if (photoViewerView == null) {
            // The close callback removes from the container only the certificate view passed with
            // this call.
            photoViewerView = PhotoViewerView(requireContext(), null)
                    .setData(view, true) {
                        requireView().findViewById<RelativeLayout>(R.id.baseFragmentContainer).removeView(view)
                    }
                    .setOnClickShareCallback { bitmap ->
                        PermissionUtil(requireActivity()).request(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) { isGranted, _ ->
                            if (isGranted && !RikiApplication.isStartingActivityForResult) {
                                // The flag is set before the coroutine starts, so a second tap
                                // during the write is ignored.
                                RikiApplication.isStartingActivityForResult = true
                                // The bitmap is written off the main thread. The chooser is then
                                // opened back on Main, because it touches the UI. Both run in the
                                // view's scope: leaving the screen first drops the chooser and
                                // frees the flag for the next share.
                                coroutineScopeMain.launch(Dispatchers.IO) {
                                    // When the coroutine ends normally, the flag stays set until
                                    // something clears it, as onActivityResult does for
                                    // CODE_SHARE_FILE.
                                    uriTempWhenShareImage = bitmap.saveToImageFile(requireContext())
                                    launch(Dispatchers.Main) {
                                        showChooserImage(uriTempWhenShareImage)
                                    }
                                }.invokeOnCompletion { if (it != null) RikiApplication.isStartingActivityForResult = false }
                            }
                        }
                    }
                    .setOnClickSaveCallback { bitmap ->
                        PermissionUtil(requireActivity()).request(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) { isGranted, _ ->
                            if (isGranted) {
                                // Saving has no activity guard; showActionSaveImage opens its own
                                // confirmation view first.
                                showActionSaveImage(bitmap)
                            }
                        }
                    }
            // Elevation 2 draws the viewer above lower-elevation siblings in the container,
            // including the invisible certificate view.
            photoViewerView?.elevation = 2f
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            requireView().findViewById<RelativeLayout>(R.id.baseFragmentContainer).addView(photoViewerView, params)
        } else {
            // The existing viewer is reused: it gets the new certificate view and a callback that
            // removes that new view.
            photoViewerView?.setData(view, true) {
                requireView().findViewById<RelativeLayout>(R.id.baseFragmentContainer).removeView(view)
            }
        }
    }

    // results of a test that were not yet posted are pushed before the history is requested
    private fun checkDataTesting() {
        val sharePref = requireContext().getSharedPreferences("RikiOnlineSharedPrefes", Context.MODE_PRIVATE)
        // A missing flag reads as false. So with a stored JSON result and no recorded success, the
        // result is pushed instead of the history being requested.
        val isPostSuccess = sharePref.getBoolean("key_data_post", false)
        val resultString = sharePref.getString("key_data_testing", "")
        // For example, flag true with JSON present leads to a history request, and flag false with
        // an empty string also leads to a history request.
        if (isPostSuccess || resultString.isNullOrEmpty()) {
            presenter?.requestDataHistory()
        } else {
            resultString.let {
                val type = object : TypeToken<DataForSaveHistoryTest>() {}.type
                // The stored JSON string is parsed with Gson into DataForSaveHistoryTest before it
                // is pushed.
                val dataTest: DataForSaveHistoryTest = Gson().fromJson(it, type)
                presenter?.pushDataTestingToServer(dataTest)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun showActionSaveImage(bitmap: Bitmap) {
        // The file name ends in a timestamp with second precision in Locale.US, so two saves
        // within the same second get the same name.
        val configActionSave = ConfigActionSave("/DCIM/Riki/RikiCertificate_" + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(System.currentTimeMillis()) + ".png", R.drawable.image_thumb_certificate)
        // The name after the last '/' is recorded for this bitmap in imageFileNames, keyed by the
        // bitmap object.
        imageFileNames[bitmap] = configActionSave.pathFile!!.substringAfterLast('/')
        // The save view offers cancel, save and view. Cancel and save dismiss the view first.
        requireView().findViewById<RelativeLayout>(R.id.testHistoryContainer).showActionSaveView(itemCancelClickedCallback = {
            it.dismiss()
        }, itemSaveClickedCallback = {
            it.dismiss()
            displayLoadingView(true)
            coroutineScopeMain.launch(Dispatchers.IO + Job()) {
                // The extra Job() makes this coroutine, and the inner one, children of a fresh Job
                // rather than of coroutineScopeMain's job. Cancelling that scope therefore does
                // not stop the save or the alert.
                bitmap.saveToImageFile(requireContext())
                launch(Dispatchers.Main + Job()) {
                    // The loading view turned on before the write is turned off here on Main,
                    // followed by a confirmation alert.
                    displayLoadingView(false)
                    showAlertNotification("Đã lưu vào thiết bị!", true)
                }
            }
        }, itemShownClickedCallback = {
            if (!RikiApplication.isStartingActivityForResult) {
                // Same guard and scope as the share-from-viewer path. Only one share or view
                // activity is started at a time.
                RikiApplication.isStartingActivityForResult = true
                coroutineScopeMain.launch(Dispatchers.IO) {
                    // The uri is kept so onActivityResult can delete this file once the viewing
                    // activity returns.
                    uriTempWhenShareImage = bitmap.saveToImageFile(requireContext())
                    launch(Dispatchers.Main) {
                        // The request code CODE_SHARE_FILE makes onActivityResult delete the temporary file
                        // written just above.
                        startActivityForResult(Intent(Intent.ACTION_VIEW, uriTempWhenShareImage), Constant.CODE_SHARE_FILE)
                    }
                }.invokeOnCompletion { if (it != null) RikiApplication.isStartingActivityForResult = false }
            }
        }, config = configActionSave)
    }
}
