/*
 * Process-wide entry point that builds the Dagger component, starts the Facebook SDK, creates a
 * main-thread Handler and resolves the API base URL from preferences in onCreate. Global mutable
 * state sits in the companion object. Fields set in onCreate are only valid after it has run.
 * Memory-pressure callbacks are forwarded to Glide's cache.
 */
package vn.evtaria.riki._re.base

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Size

import com.bumptech.glide.Glide
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger

import vn.evtaria.riki._re.base.extensions.getRikiSharedPreferences
import vn.evtaria.riki._re.di.component.ApplicationComponent
import vn.evtaria.riki._re.di.component.DaggerApplicationComponent
import vn.evtaria.riki._re.di.module.AppModule

class RikiApplication : Application() {

    lateinit var appComponent: ApplicationComponent

    companion object {
        var TOKEN: String = ""
        /**
         * Accessing this before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var mainHandler: Handler
        @JvmField
        var SCREEN_SIZE = Size(0, 0)
        var isVideoServiceRunning = false
        /**
         * Kept up to date by BaseActivity's network callback; read through isNetworkAvailable().
         */
        @get:JvmName("networkAvailable")
        var isNetworkAvailable = true
        fun isNetworkAvailable() = isNetworkAvailable
        var lastClickTime: Long = 0

        /**
         * Empty until onCreate fills it from preferences.
         */
        var BASE_URL: String = ""

        var isStartingActivityForResult = false

    }

    override fun onCreate() {
        super.onCreate()
        appComponent = DaggerApplicationComponent.builder()
            .appModule(AppModule(this)).build()

        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)
        mainHandler = Handler(Looper.getMainLooper())

        // getString is declared nullable, so the elvis keeps BASE_URL non-null even if the stored
        // value is null.
        BASE_URL =
            applicationContext.getRikiSharedPreferences().getString(Constant.KEY_URL_API, Constant.BASE_URL_PRODUCTION) ?: Constant.BASE_URL_PRODUCTION
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Drops Glide's in-memory cache when the system reports low memory.
        Glide.get(this).clearMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Passes the trim level to Glide so it can shrink its caches to match.
        Glide.get(this).trimMemory(level)
    }

}
