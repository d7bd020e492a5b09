package vn.evtaria.riki._re.base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import vn.evtaria.riki._re.domain.entities.Status

abstract class BasePresenter<V : IBaseView?> {

    /**
     * Attached by the screen when its view is created and cleared when the view is destroyed.
     */
    var view: V? = null

    /**
     * Runs off the main thread; view work inside it switches to Dispatchers.Main.
     */
    val presenterScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun handleFailureWhenGet(t: Throwable) {
        t.printStackTrace()
        view?.displayLoadingView(false)
        view?.showAlertNotification(Constant.SYSTEM_LOAD_DATA_FAILED)
    }

    fun handleFailureWhenPost(t: Throwable) {
        t.printStackTrace()
        view?.displayLoadingView(false)
        view?.showAlertNotification(Constant.SYSTEM_LOAD_ERROR)
    }

    /**
     * A body that does not parse leaves the caller's value untouched.
     */
    fun parseJSONSafety(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun handleCode(status: Status?, onSuccess: () -> Unit) = handleCode(status, onSuccess, {})

    /**
     * 200 is success. 401 means the session expired and leads back to login. Any other code, or no
     * status at all, shows the server's message.
     */
    fun handleCode(status: Status?, onSuccess: () -> Unit, onFailure: () -> Unit) {
        when (status?.code) {
            200 -> onSuccess()
            401 -> {
                view?.showAlertNotification(Constant.LOGIN_TIME_OUT)
                view?.backToLoginInterruptBackStack()
                onFailure()
            }
            else -> {
                view?.showAlertNotification(status?.message ?: Constant.SYSTEM_PARSE_DATA_FAILED)
                onFailure()
            }
        }
    }
}
