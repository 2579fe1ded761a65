/*
 * Receives an ACTION_SEND share of an image, audio or video stream and lists the user's chats page
 * by page. Picking a chat forwards the chat and the shared file to ChatActivity. onCreate turns
 * the MIME type into fileType and fileUri, then setupChatList builds the adapter over the chats
 * list and starts the first fetch. After that, scroll events drive further fetches through the
 * page and offset counters. An unsupported share, an empty first page or a failed first fetch
 * shows a toast and returns to HomeActivity.
 */
package com.gartalix.features.chat.activities

import app.chat.adapter.ChatListAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity2
import com.gartalix.App
import com.gartalix.R
import com.gartalix.features.home.activity.HomeActivity
import com.gartalix.utils.WrapContentLinearLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.chat.model.ChatListItem
import app.prefs.PreferenceStore
import app.util2.EndlessRecyclerViewScrollListener
import app.util2.isTrue
import app.chat.ChatViewModel2
import javax.inject.Inject

class SendFileActivity : BaseActivity2() {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Resolved lazily through the injected viewModelFactory, so it must not be read before
     * injection has set that field.
     */
    private val viewModel: ChatViewModel2 by ViewModelLazy(
        ChatViewModel2::class,
        { viewModelStore },
        { viewModelFactory })
    /**
     * The adapter holds this same list instance, and each load appends to it and then notifies the
     * inserted range, so it must not be replaced after setupChatList.
     */
    private lateinit var chats: ArrayList<ChatListItem>
    private var adapter: ChatListAdapter? = null
    /**
     * page counts load-more triggers already handled, while offset is the start index passed to
     * getChats for the next fetch.
     */
    private var page = 0
    private var offset = 0
    private lateinit var userId: String
    private lateinit var pref: PreferenceStore
    private var isPremiumUser = false
    private var fileType: String? = null
    private var fileUri: String? = null

    private fun setupChatList() {
        pref = PreferenceStore(App.instance())
        // Only a stored user type equal to "0" marks the user as premium; the flag is passed to
        // every getChats call.
        isPremiumUser = pref.getUserType() == "0"
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        chats = ArrayList<ChatListItem>()
        adapter = ChatListAdapter(this, chats)
        recyclerView.setAdapter(adapter)
        val linearLayoutManager = WrapContentLinearLayoutManager(this)
        recyclerView.setLayoutManager(linearLayoutManager)
        // Loads the next batch of chats once the list is scrolled to its end
        recyclerView.addOnScrollListener(
            object : EndlessRecyclerViewScrollListener(
                linearLayoutManager,
                EndlessRecyclerViewScrollListener.ScrollCallbacks.BOTTOM
            ) {
                override fun onLoadMore(newPage: Int, totalItemsCount: Int) {
                    // A repeated callback for the same page is ignored. page is bumped right away,
                    // before the fetch ends; for example, page 0 and newPage 1 loads once and sets
                    // page to 1, so a second call with 1 does nothing.
                    if (page != newPage) {
                        loadMoreChats()
                        page++
                    }
                }
            })
        userId = pref.getUserId()
        loadInitialChats()
    }

    private fun loadInitialChats(): Job {
        return lifecycleScope.launch(Dispatchers.Main) {
            try {
                val list: List<ChatListItem> = viewModel.getChats(
                    0, pref.getUserId(),
                    fileType, isPremiumUser
                )
                // The activity finishes here, but the lines below still run; with an empty list
                // they add and notify nothing.
                if (list.isEmpty()) {
                    finishWithMessage("Chats not available")
                }
                chats.addAll(list)
                // Chats are fetched in pages of 20
                offset = 20
                // Inserts from position 0 because chats is empty before this first load.
                adapter!!.notifyItemRangeInserted(0, list.size)
            } catch (e: Exception) {
                e.printStackTrace()
                finishWithMessage("Chats not available")
            }
        }
    }

    private fun loadMoreChats(): Job {
        return lifecycleScope.launch(Dispatchers.Main) {
            // Captured before appending so the notified range starts at the old end; for example,
            // 20 existing items plus 20 new ones notify an insert at 20 of count 20.
            val itemCount = chats.size
            try {
                val list: List<ChatListItem> =
                    viewModel.getChats(offset, pref.getUserId(), fileType, isPremiumUser)
                if (list.isNotEmpty()) {
                    chats.addAll(list)
                    // offset moves only when rows arrive, so an empty page leaves it as is for the
                    // next trigger.
                    offset += 20
                    adapter!!.notifyItemRangeInserted(itemCount, list.size)
                }
            } catch (e: Exception) {
                // A failed extra page is only logged; the list keeps what it already shows.
                e.printStackTrace()
            }
        }
    }

    fun openChat(chatsItem: ChatListItem?) {
        if (chatsItem == null) {
            return
        }
        val intent = Intent(this, ChatActivity::class.java)
        intent.putExtra("receiverid", chatsItem.receiverId)
        intent.putExtra("chatid", chatsItem.servChatId)
        intent.putExtra("fileType", fileType)
        intent.putExtra("fileUri", fileUri)

        // Starting ChatActivity with its parent stack makes back navigation return inside this
        // app, and finish drops this picker from that stack.
        val taskStackBuilder = TaskStackBuilder.create(this)
        taskStackBuilder.addNextIntentWithParentStack(intent)
        startActivities(taskStackBuilder.intents)
        finish()
    }

    /**
     * The default text is used for shares that are not ACTION_SEND or whose type matches no
     * handled prefix.
     */
    private fun finishWithMessage(msg: String = "File Format not supported") {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_file)
        if (android.content.Intent.ACTION_SEND == intent.action) {
            // Types are matched by prefix, so "image/png" or "image/jpeg" both set fileType to
            // "image".
            if (intent.type?.startsWith("image/").isTrue) {
                val imageUri = intent.getParcelableExtra<Uri>(android.content.Intent.EXTRA_STREAM)
                fileType = "image"
                fileUri = "$imageUri"
                setupChatList()
            } else if (intent.type?.startsWith("audio/").isTrue) {
                val audioUri = intent.getParcelableExtra<Uri>(android.content.Intent.EXTRA_STREAM)
                fileType = "audio"
                fileUri = "$audioUri"
                setupChatList()
            } else if (intent.type?.startsWith("video/").isTrue) {
                val videoUri = intent.getParcelableExtra<Uri>(android.content.Intent.EXTRA_STREAM)
                fileType = "video"
                fileUri = "$videoUri"
                setupChatList()
            } else {
                finishWithMessage()
            }
        } else {
            finishWithMessage()
        }
    }
}
