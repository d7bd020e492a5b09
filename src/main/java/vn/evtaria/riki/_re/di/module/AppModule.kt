package vn.evtaria.riki._re.di.module

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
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
        context.getSharedPreferences("RikiOnlineSharedPrefes", Context.MODE_PRIVATE)

    /**
     * The service is built from the shared Retrofit at first injection. A later
     * AppRetrofit.reset() leaves it on the old instance.
     */
    @Provides
    @Singleton
    fun provideTestingService(): ITestingService = AppRetrofit.instance.create(ITestingService::class.java)
}
