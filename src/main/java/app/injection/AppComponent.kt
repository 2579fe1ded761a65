/*
 * Defines the root Dagger component, which injects App and pulls in the five binding modules. Its
 * Builder takes the Application, so modules can ask for it.
 */
package app.injection

import android.app.Application
import com.gartalix.App
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import dagger.android.AndroidInjector

// the app's Dagger root; Dagger generates DaggerAppComponent from it
@Component(modules = [AndroidInjectionModule::class, ChatListBindings::class, OnboardBindings::class, SearchBindings::class, HomeBindings::class, ShareBindings::class])
interface AppComponent : AndroidInjector<App> {
    @Component.Builder
    interface Builder {
        /**
         * BindsInstance makes the given Application injectable, as SearchBindings'
         * chatMessageRepository requires.
         */
        @BindsInstance
        fun application(application: Application): Builder
        fun build(): AppComponent
    }
}
