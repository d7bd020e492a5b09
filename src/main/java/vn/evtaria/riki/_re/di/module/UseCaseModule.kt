/*
 * Binds the composite test use case interface to its implementation, shared as one instance per
 * component.
 */
package vn.evtaria.riki._re.di.module

import dagger.Binds
import dagger.Module
import javax.inject.Singleton
import vn.evtaria.riki._re.domain.usecase.CompositeTestUseCase
import vn.evtaria.riki._re.domain.usecase.ICompositeTestUseCase

@Module
abstract class UseCaseModule {
    @Binds
    @Singleton
    abstract fun provideCompositeTestUseCase(useCase: CompositeTestUseCase): ICompositeTestUseCase
}
