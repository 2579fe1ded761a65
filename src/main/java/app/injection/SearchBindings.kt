/*
 * Registers SearchCardsFragment for Dagger injection and provides the ChatMessageRepository that
 * the fragment sends chat requests through. The repository is built from the Application bound in
 * AppComponent.
 */
package app.injection

import android.app.Application
import app.di.factory.ChatMessageRepository
import app.di.factory.SingleInjectFactory
import app.search.SearchCardsFragment
import com.gartalix.room.AppDatabase
import dagger.Module
import dagger.Provides
import dagger.android.ContributesAndroidInjector

// the find-a-date screen's injector and the chat request repository it sends through
@Module
abstract class SearchBindings {
    @ContributesAndroidInjector
    abstract fun searchCardsFragment(): SearchCardsFragment

    companion object {
        /**
         * Unscoped, so Dagger calls this for each injection that needs a ChatMessageRepository.
         */
        @Provides
        fun chatMessageRepository(application: Application): ChatMessageRepository =
            SingleInjectFactory.create { AppDatabase.getDatabase(application).dateRequestDao }.get()
    }
}
