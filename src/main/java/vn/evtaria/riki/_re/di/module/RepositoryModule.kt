/*
 * Binds each repository interface to its implementation as @Singleton. Every consumer in the
 * component therefore shares one instance of each repository and any state it holds. Use cases,
 * view models and presenters that ask for the interface get that shared object. Swapping an
 * implementation means changing only the parameter type here.
 */
package vn.evtaria.riki._re.di.module

import dagger.Binds
import dagger.Module
import javax.inject.Singleton
import vn.evtaria.riki._re.domain.repository.account.AccountRepository
import vn.evtaria.riki._re.domain.repository.account.IAccountRepository
import vn.evtaria.riki._re.domain.repository.downloaded.IVideoDownloadedRepository
import vn.evtaria.riki._re.domain.repository.downloaded.VideoDownloadedRepository
import vn.evtaria.riki._re.domain.repository.settings.ISettingsRepository
import vn.evtaria.riki._re.domain.repository.settings.SettingsRepository
import vn.evtaria.riki._re.domain.repository.test.ITestRepository
import vn.evtaria.riki._re.domain.repository.test.TestRepository
import vn.evtaria.riki._re.domain.repository.user.IUserRepository
import vn.evtaria.riki._re.domain.repository.user.UserRepository

@Module
abstract class RepositoryModule {
    @Binds
    @Singleton
    abstract fun provideAccountRepository(repository: AccountRepository): IAccountRepository

    @Binds
    @Singleton
    abstract fun provideCompositeTestRepository(repository: TestRepository): ITestRepository

    @Binds
    @Singleton
    abstract fun provideDownloadedRepository(repository: VideoDownloadedRepository): IVideoDownloadedRepository

    @Binds
    @Singleton
    abstract fun provideSettingsRepository(repository: SettingsRepository): ISettingsRepository

    @Binds
    @Singleton
    abstract fun provideUserRepository(repository: UserRepository): IUserRepository
}
