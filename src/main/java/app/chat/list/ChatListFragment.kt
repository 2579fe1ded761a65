/*
 * Hosts the chat list in a ComposeView and fills it page by page from the local database through a
 * PagesViewModel. Loaded chats collect in a snapshot state list that the composition reads, so
 * each load redraws the list. While selection mode is on a tap toggles the chat instead of opening
 * it, and each toggle goes through handleSelection to update the mode and the activity title. Each
 * resume empties the list and loads again from offset 0.
 */
package app.chat.list

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.actions.handleSelection
import app.chat.model.ChatListItem
import app.di.factory.EndDateRepository
import app.prefs.PreferenceStore
import app.util.toggle
import app.viewmodel.PagesViewModel
import com.gartalix.features.chat.activities.ChatActivity
import com.gartalix.room.AppDatabase
import kotlinx.coroutines.launch

/** Home's chats tab: the chat list that MainActivity renders, in a fragment; a tap opens the chat, a long press selects. */
class ChatListFragment : Fragment() {

    /**
     * Built on first use and scoped to this fragment, with the database's three DAOs handed to
     * EndDateRepository.
     */
    private val page by lazy {
        ViewModelProvider(this, viewModelFactory {
            initializer {
                val db = AppDatabase.getDatabase(requireActivity().application)
                PagesViewModel(EndDateRepository(db.mediaDao, db.chatDao, db.notificationDao))
            }
        })[PagesViewModel::class.java]
    }

    private val pages = mutableStateListOf<ChatListItem>()

    private fun load(index: Int) {
        val userId = PreferenceStore(requireContext()).userId
        // The page is appended once the coroutine returns, and lifecycleScope cancels the load if
        // the fragment is destroyed.
        lifecycleScope.launch { pages.addAll(page.loadItems(index, userId, false)) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ComposeView(requireContext()).apply {
            // Created for each view, so a selection does not outlive the fragment's view.
            val selections = mutableStateListOf<ChatListItem>()
            val selectionMode = mutableStateOf(false)
            val select = { item: ChatListItem ->
                toggle(selections, item)
                handleSelection(requireActivity(), selections, selectionMode)
            }
            setContent {
                ChatItemsRenderer.renderChatList(pages, selections, selectionMode, { item ->
                    if (selectionMode.value) select(item)
                    else startActivity(
                        Intent(context, ChatActivity::class.java).putExtra("receiverid", item.receiverId).putExtra("chatid", item.servChatId)
                    )
                }, select, {}, ::load)
            }
        }

    // the list is read again each time the tab shows, so new chats and last messages appear
    override fun onResume() {
        super.onResume()
        // Clearing first keeps a resume from appending the same chats after those already shown.
        pages.clear()
        load(0)
    }
}
