package vn.evtaria.riki._re.di.module

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import dagger.Module
import dagger.Provides
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import javax.inject.Singleton
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.ITestingService

@Module
class AppModule(private val application: Application) {
    /**
     * Context always resolves to the Application, so singletons that hold it never keep an
     * activity alive.
     */
    @Provides
    @Singleton
    fun providesApplication(): Context = application

    /**
     * Renaming this file starts from empty preferences, and values saved under the old name go
     * unread.
     */
    @Provides
    @Singleton
    fun provideSharedPreference(context: Context): SharedPreferences =
        context.getSharedPreferences(Constant.RIKI_SHARE_PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Each call goes to a service of the current shared Retrofit, so after AppRetrofit.reset()
     * (the hidden server switch) the test screens follow the new base URL too.
     */
    @Provides
    @Singleton
    fun provideTestingService(): ITestingService = Proxy.newProxyInstance(
        ITestingService::class.java.classLoader, arrayOf(ITestingService::class.java)
    ) { _, method, args ->
        try {
            method.invoke(AppRetrofit.instance.create(ITestingService::class.java), *(args ?: arrayOf()))
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    } as ITestingService
}
