/*
 * Shows a single-choice list of either video resolutions or servers and reports the confirmed
 * choice through callbacks. Callers configure it with a setData overload, an optional title and
 * listener setters that each return the dialog for chaining; initView reads these fields, so they
 * must be set before the view is built. Each choice becomes a radio-button row in one container,
 * and tapping a row records it in urlResolutionSelected or itemServerSelected. The positive button
 * dismisses the dialog and passes those selections to the callbacks.
 */
package vn.evtaria.riki._re.ui.uicomponents.dialog

import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.dialog_resolution.*
import kotlinx.android.synthetic.main.item_chooser_dialog.view.*

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseDialogFragment
import vn.evtaria.riki._re.base.extensions.rikiInflater
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.courseviewer.ItemServer

class ChooserDialog : BaseDialogFragment() {
    private var mapResolution: Map<Int, String>? = null
    private var listServers: List<ItemServer>? = null
    private var itemServerIsRunning: ItemServer? = null
    /**
     * Used to pre-check a row, to skip the resolution callback when the same URL is confirmed, and
     * as the download fallback.
     */
    private var urlResolutionIsRunning: String = ""
    /**
     * Listeners default to empty lambdas, so confirming without setting one does nothing for it.
     */
    private var pathResolutionCallback: (pathFileResolution: String) -> Unit = {}
    private var itemServerSelectedCallback: (itemServer: ItemServer) -> Unit = {}
    private var title: String = ""
    private var pathResolutionDownloadCallback: (pathFileResolution: String) -> Unit = {}

    override fun getLayoutResId(): Int {
        return R.layout.dialog_resolution
    }

    override fun initView() {
        // Resolution mode wins when both collections are set; if neither is set, the title keeps
        // the layout's text.
        when {
            mapResolution != null -> if (title.isNotEmpty()) {
                resolutionTittle.text = title
            } else {
                resolutionTittle.text = resources.getString(R.string.dialog_resolution)
            }
            listServers != null -> if (title.isNotEmpty()) {
                resolutionTittle.text = title
            } else {
                resolutionTittle.text = resources.getString(R.string.dialog_server)
            }
        }

        // On confirm the steps run in this order: dismiss, resolution change, server change,
        // download resolution, then the base positive callback.
        resolutionButtonPositive.setOnSingleClickListener(300) {
            dismiss()
            mapResolution?.let {
                // Fires only on a real change: if "a" is running and "b" is selected, it fires
                // with "b"; selecting nothing, or "a" again, fires nothing.
                if (urlResolutionSelected.isNotEmpty() && urlResolutionIsRunning.contentEquals(urlResolutionSelected).not()) {
                    /*Run resolution*/
                    pathResolutionCallback.invoke(urlResolutionSelected)
                }
            }
            // Fires whenever a server row was tapped, even for the running server, since no
            // comparison is made.
            listServers?.let { _ ->
                itemServerSelected?.let { itemServerSelectedCallback.invoke(it) }
            }

            /*Set resolution for download mode*/
            pathResolutionDownloadCallback.invoke(if (urlResolutionSelected.isNotEmpty()) urlResolutionSelected else urlResolutionIsRunning)

            // The download listener has already run with the selected URL, or with the running URL
            // if none was tapped; in server mode both are empty.
            positiveCallback.invoke()
        }
        resolutionButtonNegative.setOnSingleClickListener(300) {
            dismiss()
            negativeCallback.invoke()
        }

        // Both builders add rows to the same container, so setting both data sets puts resolutions
        // and servers in one list.
        checkItemResolution()
        checkItemServer()
    }

    override fun initData(argument: Bundle?) {
    }

    fun setData(mapURL: Map<Int, String>?, urlIsRunning: String): ChooserDialog {
        mapResolution = mapURL
        urlResolutionIsRunning = urlIsRunning
        return this
    }

    fun setData(listServers: List<ItemServer>?, itemServerIsRunning: ItemServer?): ChooserDialog {
        this.listServers = listServers
        this.itemServerIsRunning = itemServerIsRunning
        return this
    }

    fun setTitle(title: String): ChooserDialog {
        this.title = title
        return this
    }

    fun setResolutionDownloadChangeListener(callback: (pathFileResolution: String) -> Unit): ChooserDialog {
        pathResolutionDownloadCallback = callback
        return this
    }

    fun setResolutionChangeListener(callback: (pathFileResolution: String) -> Unit): ChooserDialog {
        pathResolutionCallback = callback
        return this
    }

    fun setServerChangeListener(itemServerSelectedCallback: (itemServer: ItemServer) -> Unit): ChooserDialog {
        this.itemServerSelectedCallback = itemServerSelectedCallback
        return this
    }

    private fun checkItemResolution() {
        if (mapResolution != null) {
            // The !! is needed because a mutable property cannot be smart-cast after its null
            // check.
            mapResolution!!
                    .forEach { itemResolution ->
                        val viewItemResolution = context!!.rikiInflater.inflate(R.layout.item_chooser_dialog, itemViewContainer, false)
                        // The row shows the key, so a key of 2 shows "2", while the value URL is
                        // what gets selected.
                        viewItemResolution.textItemChooser.text = itemResolution.key.toString()
                        viewItemResolution.radioButtonChooser.setOnSingleClickListener(300) {
                            urlResolutionSelected = itemResolution.value
                            // Unchecks every row in the container, servers included, so exactly
                            // one radio button stays checked.
                            for (i in 0 until itemViewContainer.childCount) {
                                val itemView: View = itemViewContainer.getChildAt(i)
                                itemView.radioButtonChooser.isChecked = false
                            }
                            viewItemResolution.radioButtonChooser.isChecked = true
                        }

                        // Pre-checking only sets the radio button; urlResolutionSelected stays
                        // empty until a tap, so confirming at once falls back to the running URL.
                        if (urlResolutionIsRunning.contentEquals(itemResolution.value)) {
                            viewItemResolution.radioButtonChooser.isChecked = true
                        }
                        itemViewContainer.addView(viewItemResolution)
                    }
        }
    }

    private fun checkItemServer() {
        if (listServers != null) {
            listServers!!.forEach { itemServer ->
                val viewItemServer = context!!.rikiInflater.inflate(R.layout.item_chooser_dialog, itemViewContainer, false)
                viewItemServer.textItemChooser.text = itemServer.title
                viewItemServer.radioButtonChooser.setOnSingleClickListener(300) {
                    itemServerSelected = itemServer
                    for (i in 0 until itemViewContainer.childCount) {
                        val itemView: View = itemViewContainer.getChildAt(i)
                        itemView.radioButtonChooser.isChecked = false
                    }
                    viewItemServer.radioButtonChooser.isChecked = true
                }

                // A null url or title on the running server makes the == true test fail, so no row
                // is pre-checked; null values on a listed server compare as empty text.
                if (itemServerIsRunning?.url?.contentEquals(itemServer.url.orEmpty()) == true &&
                        itemServerIsRunning?.title?.contentEquals(itemServer.title.orEmpty()) == true) {
                    // As with resolutions, this does not set itemServerSelected, so confirming
                    // without a tap sends no server callback.
                    viewItemServer.radioButtonChooser.isChecked = true
                }
                itemViewContainer.addView(viewItemServer)
            }
        }
    }

    /**
     * Internal, not private, so module code can read or preset the choice; an empty string or null
     * means nothing was tapped.
     */
    internal var urlResolutionSelected: String = ""
    internal var itemServerSelected: ItemServer? = null
}
