package app.chat.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.chat.model.ChatItem
import app.chat.viewmodel.NotificationViewModel
import app.di.factory.EndDateRepository
import app.di.factory.NotificationRepository
import app.prefs.PreferenceStore
import com.gartalix.room.AppDatabase
import kotlinx.coroutines.launch

/** Home's notifications tab: NotificationUi's rows for NotificationViewModel's notifications. */
class NotificationsFragment : Fragment() {

    private val model by lazy {
        ViewModelProvider(this, viewModelFactory {
            initializer {
                val db = AppDatabase.getDatabase(requireActivity().application)
                NotificationViewModel(
                    NotificationRepository(db.settingsDao),
                    EndDateRepository(db.mediaDao, db.messageDao, db.settingsDao),
                    PreferenceStore(requireContext())
                )
            }
        })[NotificationViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ComposeView(requireContext()).apply {
            val notifications = mutableStateListOf<ChatItem>()
            setContent {
                LazyColumn {
                    items(notifications) { item ->
                        notificationItem(item, {}, {}, { model.removeNotification(it.requestId) })
                    }
                }
            }
            val isMale = PreferenceStore(context).gender == "0"
            lifecycleScope.launch { notifications.addAll(model.loadNotifications(0, isMale)) }
        }
}
