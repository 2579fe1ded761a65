/*
 * Shows stored notifications in a Compose LazyColumn backed by a snapshot list that onResume
 * refills from NotificationViewModel's first page. Before acting, each row callback looks up the
 * other user in the dateReq table. Rows whose type is not "0" open a chat; pending rows (type "0")
 * can be accepted through the view model or declined, and each answer is also posted as a
 * ServiceResponse on the EventBus. After an answer the list is edited in place, so the row changes
 * without waiting for a reload.
 */
package app.chat.list

import android.content.Intent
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
import app.chat.model.ServiceResponse
import app.chat.viewmodel.NotificationViewModel
import app.di.factory.EndDateRepository
import app.di.factory.NotificationRepository
import app.prefs.PreferenceStore
import com.gartalix.features.chat.activities.ChatActivity
import com.gartalix.room.AppDatabase
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Home's notifications tab: NotificationUi's rows for NotificationViewModel's notifications. Accepting a date request
 * starts the chat and answers the user who asked; a started or accepted date opens its chat.
 */
class NotificationsFragment : Fragment() {

    /**
     * Lazy, so requireActivity and requireContext run only on first use, after the fragment is
     * attached. The provider keeps one NotificationViewModel for this fragment, and the
     * initializer runs only when none is stored yet.
     */
    private val model by lazy {
        ViewModelProvider(this, viewModelFactory {
            initializer {
                val db = AppDatabase.getDatabase(requireActivity().application)
                NotificationViewModel(
                    NotificationRepository(db.notificationDao),
                    EndDateRepository(db.mediaDao, db.chatDao, db.notificationDao),
                    PreferenceStore(requireContext())
                )
            }
        })[NotificationViewModel::class.java]
    }

    // the other user of a request: dateReq keeps it as hostid, for sent and received requests alike
    private fun withOtherUser(item: ChatItem, action: (String) -> Unit) = lifecycleScope.launch {
        // Scans every stored request for the one whose server id matches the row; when nothing
        // matches, the action never runs. The work is tied to lifecycleScope, so it is cancelled
        // when the fragment is destroyed.
        AppDatabase.getDatabase(requireActivity().application).dateRequestDao.getAllRequests()
            .firstOrNull { it.servdatereqid == item.requestId }?.let { action(it.hostid) }
    }

    /**
     * Snapshot state: adding, removing or replacing an entry recomposes the LazyColumn.
     */
    private val notifications = mutableStateListOf<ChatItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ComposeView(requireContext()).apply {
            setContent {
                LazyColumn {
                    items(notifications) { item ->
                        notificationItem(item, { clicked ->
                            if (clicked.type != "0") withOtherUser(clicked) { other ->
                                startActivity(Intent(context, ChatActivity::class.java).putExtra("receiverid", other).putExtra("chatid", clicked.requestId))
                            }
                        }, { accepted ->
                            if (accepted.type == "0") withOtherUser(accepted) { other ->
                                model.acceptChatRequest(model.userId, other, accepted.requestId, accepted.id)
                                // The third field "1" marks an acceptance; the decline path posts
                                // "0" instead.
                                EventBus.getDefault().post(ServiceResponse(other, accepted.requestId, "1"))
                                // ChatItem is a data class, so indexOf finds the row by equal
                                // values, and the copy with type "1" replaces it; after that a
                                // click on the row opens the chat.
                                notifications[notifications.indexOf(accepted)] = accepted.copy(type = "1")
                            }
                        }, { declined ->
                            model.removeNotification(declined.requestId)
                            if (declined.type == "0") withOtherUser(declined) { other -> EventBus.getDefault().post(ServiceResponse(other, declined.requestId, "0")) }
                            // The row leaves the shown list at once, without waiting for the
                            // request lookup above.
                            notifications.remove(declined)
                        })
                    }
                }
            }
        }

    // read again each time the tab shows, so that requests and answers that came in meanwhile appear
    override fun onResume() {
        super.onResume()
        // A stored gender of "0" counts as male; the flag picks the avatar set that RecordMapper
        // uses.
        val isMale = PreferenceStore(requireContext()).gender == "0"
        lifecycleScope.launch {
            val page = model.loadNotifications(0, isMale)
            // The list is cleared only after the page has loaded, so the old rows stay on screen
            // until the new ones arrive.
            notifications.clear()
            notifications.addAll(page)
        }
    }
}
