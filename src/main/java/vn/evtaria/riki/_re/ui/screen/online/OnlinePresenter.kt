/*
 * Loads the online home screen data, caches it in onlineResponse and pushes banners, recent
 * videos, course categories and free libraries to the view, then rotates the banner on a timer.
 * getDataOnline reuses the cache unless a reload is asked for. Otherwise it requests the data,
 * parses the body with Gson inside parseJSONSafety, checks the status with handleCode and binds on
 * the main dispatcher. The banner loop and userSwipedBanner share positionCountingBanner, so a
 * swipe sets where the next tick continues from.
 */
package vn.evtaria.riki._re.ui.screen.online

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.base.extensions.interval
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.online.OnlineResponse

class OnlinePresenter : OnlineContract.Presenter<OnlineContract.View>() {

    private var jobLoopBanner: Job? = null
    /**
     * Starts at -1 so the first tick advances it to banner 0.
     */
    private var positionCountingBanner = -1
    var onlineResponse: OnlineResponse? = null

    override fun getDataOnline(isReload: Boolean) {
        // With a cached response and no reload, nothing is requested and the cache is bound
        // directly.
        if (onlineResponse != null && !isReload) {
            view?.displayLoadingView(false)

            val code = onlineResponse?.status?.code
            val data = onlineResponse?.data

            // Only a status code of 200 with non-null data binds anything; otherwise the view is
            // left with the loading indicator hidden.
            if (code == 200 && data != null) {
                view?.bindBanner(data.banners ?: arrayListOf())
                view?.bindRecentVideo(data.listRecentVideos ?: arrayListOf())
                view?.bindCollectionCourse(data.courseCategories ?: arrayListOf())
                // The libraries are shuffled on every bind, so their order can differ between
                // calls.
                view?.bindFreeLibrary(data.libraries?.shuffled() ?: arrayListOf())

                if (!isReload) {
                    startLooperForChangeBanner(data.banners?.size ?: 0)
                } else {
                    view?.reloadSucceeded()
                }
            }
        } else {
            view?.displayLoadingView(true)

            AppRetrofit.remoteDBProtocols.requestDataOnline().enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    handleFailureWhenGet(t)
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    view?.displayLoadingView(false)

                    presenterScope.launch {
                        parseJSONSafety   {
                            // The body text is parsed into a JSONObject and turned back into a
                            // string before Gson maps it to OnlineResponse.
                            onlineResponse = Gson().fromJson(JSONObject((response.body()!!.string()
                                    ?: "")).toString(),
                                    object : TypeToken<OnlineResponse>() {}.type)
                        }

                        // handleCode is given the parsed status plus two lambdas; the second one
                        // only hides the loading view.
                        handleCode(onlineResponse?.status, {
                            val data = onlineResponse?.data
                            if (data != null) {
                                // Passing a fresh Job() means this coroutine is not a child of the
                                // enclosing one, and Dispatchers.Main runs the view calls on the
                                // main thread.
                                launch(Job() + Dispatchers.Main) {
                                    view?.bindBanner(data.banners ?: arrayListOf())
                                    view?.bindRecentVideo(data.listRecentVideos ?: arrayListOf())
                                    view?.bindCollectionCourse(data.courseCategories
                                            ?: arrayListOf())
                                    view?.bindFreeLibrary(data.libraries?.shuffled()
                                            ?: arrayListOf())
                                    // A first load starts the banner rotation, while a reload
                                    // instead reports success to the view.
                                    if (!isReload) {
                                        startLooperForChangeBanner(data.banners?.size ?: 0)
                                    } else {
                                        view?.reloadSucceeded()
                                    }
                                }
                            }

                        }, {
                            view?.displayLoadingView(false)
                        })

                    }
                }
            })

        }
    }

    override fun startLooperForChangeBanner(sizeBanner: Int) {
        // Cancelling first keeps a single timer running when this is called again.
        jobLoopBanner?.cancel()

        jobLoopBanner = interval(presenterScope, 5000)
                .onEach {
                    // With sizeBanner 3 the ticks give 0, 1, 2; at 2 the counter resets to -1 and
                    // then wraps to 0. With sizeBanner 0 every tick resets the counter, so it
                    // always emits 0.
                    if (positionCountingBanner >= sizeBanner - 1)
                        positionCountingBanner = -1

                    positionCountingBanner++
                    view?.nextBannerToPosition(positionCountingBanner)
                }
                .launchIn(presenterScope)
    }

    override fun stopLoopBanner() {
        jobLoopBanner?.cancel()
    }

    override fun userSwipedBanner(position: Int) {
        // The next tick then moves to position + 1, or wraps to 0 from the last banner.
        positionCountingBanner = position
    }

    override fun clickedViewAllLF() {
        // Passes the cached list in its stored order, not the shuffled order that was bound.
        onlineResponse?.data?.libraries?.let {
            view?.moveToLibraryFree(it)
        }
    }

    override fun reloadRecentVideo() {

        presenterScope.launch {
            delay(200)
            AppRetrofit.remoteDBProtocols.requestDataOnline().enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // failures are ignored, the current list stays
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                    // This replaces the whole cached response, so later non-reload calls show this
                    // newer data; an answer that does not parse leaves the cached one.
                    parseJSONSafety {
                        onlineResponse = Gson().fromJson(JSONObject((response.body()!!.string()
                                ?: "")).toString(),
                                object : TypeToken<OnlineResponse>() {}.type)
                    }

                    val data = onlineResponse?.data
                    if (data != null) {
                        // Only the recent-video list is rebound, and this happens on the main
                        // thread.
                        launch(Job() + Dispatchers.Main) {
                            view?.bindRecentVideo(data.listRecentVideos ?: arrayListOf())
                        }
                    }
                }
            })
        }
    }
}
