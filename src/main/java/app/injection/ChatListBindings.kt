/*
 * Gives MainActivity a Dagger-made injector whose module provides a ViewModelProvider.Factory.
 * That factory builds a PagesViewModel over an EndDateRepository made from the app database's
 * media, chat and notification DAOs.
 */
package app.injection

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.di.factory.EndDateRepository
import app.ui.MainActivity
import app.viewmodel.PagesViewModel
import com.gartalix.room.AppDatabase
import dagger.Module
import dagger.Provides
import dagger.android.ContributesAndroidInjector

/** MainActivity's injector (the Compose chat list). */
@Module
abstract class ChatListBindings {
    /**
     * Dagger generates a subcomponent that includes ChatListModule and binds the MainActivity
     * being injected, which is how viewModelFactory receives it.
     */
    @ContributesAndroidInjector(modules = [ChatListModule::class])
    abstract fun mainActivity(): MainActivity
}

/** MainActivity's viewModelFactory: its PagesViewModel reads the user's database. */
@Module
object ChatListModule {
    @Provides
    fun viewModelFactory(activity: MainActivity): ViewModelProvider.Factory = viewModelFactory {
        // Runs only when the activity's ViewModelStore holds no PagesViewModel yet; later lookups
        // reuse the stored one.
        initializer {
            val db = AppDatabase.getDatabase(activity.application)
            PagesViewModel(EndDateRepository(db.mediaDao, db.chatDao, db.notificationDao))
        }
    }
}
