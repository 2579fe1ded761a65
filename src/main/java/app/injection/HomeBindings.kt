/*
 * Gives HomeActivity a Dagger-made injector whose module supplies a factory for HomeViewModel. The
 * view model gets a NotificationRepository and the message DAO from the app database, plus a
 * PreferenceStore.
 */
package app.injection

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.di.factory.NotificationRepository
import app.prefs.PreferenceStore
import com.gartalix.features.home.activity.HomeActivity
import com.gartalix.room.AppDatabase
import dagger.Module
import dagger.Provides
import dagger.android.ContributesAndroidInjector
import viewmodel.HomeViewModel

/** HomeActivity's injector. */
@Module
abstract class HomeBindings {
    /**
     * The generated subcomponent includes HomeModule and binds the HomeActivity instance that
     * HomeModule's provider takes.
     */
    @ContributesAndroidInjector(modules = [HomeModule::class])
    abstract fun homeActivity(): HomeActivity
}

/** HomeActivity's viewModelFactory: its HomeViewModel counts from the user's database. */
@Module
object HomeModule {
    @Provides
    fun viewModelFactory(activity: HomeActivity): ViewModelProvider.Factory = viewModelFactory {
        initializer {
            val db = AppDatabase.getDatabase(activity.application)
            // The PreferenceStore is built on the activity itself, not on the application context.
            HomeViewModel(NotificationRepository(db.notificationDao), db.messageDao, PreferenceStore(activity))
        }
    }
}
