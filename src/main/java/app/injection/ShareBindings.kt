/*
 * Gives SendFileActivity a Dagger-made injector whose module supplies a factory for
 * ChatViewModel2. ChatViewModel2 wraps a PagesViewModel built over the same three DAOs that
 * MainActivity's factory uses.
 */
package app.injection

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.chat.ChatViewModel2
import app.di.factory.EndDateRepository
import app.viewmodel.PagesViewModel
import com.gartalix.features.chat.activities.SendFileActivity
import com.gartalix.room.AppDatabase
import dagger.Module
import dagger.Provides
import dagger.android.ContributesAndroidInjector

/** SendFileActivity's injector (the share target). */
@Module
abstract class ShareBindings {
    /**
     * The generated subcomponent includes ShareModule and binds the SendFileActivity instance that
     * ShareModule's provider needs.
     */
    @ContributesAndroidInjector(modules = [ShareModule::class])
    abstract fun sendFileActivity(): SendFileActivity
}

/** SendFileActivity's viewModelFactory: its ChatViewModel2 pages the chats as the chat list does. */
@Module
object ShareModule {
    @Provides
    fun viewModelFactory(activity: SendFileActivity): ViewModelProvider.Factory = viewModelFactory {
        initializer {
            val db = AppDatabase.getDatabase(activity.application)
            // The inner PagesViewModel is constructed directly, not through a ViewModelProvider,
            // so it is a separate instance from MainActivity's.
            ChatViewModel2(PagesViewModel(EndDateRepository(db.mediaDao, db.chatDao, db.notificationDao)))
        }
    }
}
