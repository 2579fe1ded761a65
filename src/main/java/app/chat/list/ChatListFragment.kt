package app.chat.list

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
import com.gartalix.room.AppDatabase
import kotlinx.coroutines.launch

/** Home's chats tab: the chat list that MainActivity renders, in a fragment. */
class ChatListFragment : Fragment() {

    private val page by lazy {
        ViewModelProvider(this, viewModelFactory {
            initializer {
                val db = AppDatabase.getDatabase(requireActivity().application)
                PagesViewModel(EndDateRepository(db.mediaDao, db.messageDao, db.settingsDao))
            }
        })[PagesViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ComposeView(requireContext()).apply {
            val userId = PreferenceStore(context).userId
            val pages = mutableStateListOf<ChatListItem>()
            val selections = mutableStateListOf<ChatListItem>()
            val loading = mutableStateOf(false)
            val load = { index: Int ->
                lifecycleScope.launch { pages.addAll(page.loadItems(index, userId, false)) }
                Unit
            }
            setContent {
                ChatItemsRenderer.renderChatList(pages, selections, loading, { item ->
                    toggle(selections, item)
                    handleSelection(requireActivity(), selections, loading)
                }, {}, {}, load)
            }
            load(0)
        }
}
