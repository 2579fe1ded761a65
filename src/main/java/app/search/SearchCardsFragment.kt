/*
 * Shows a swipeable deck of matched profiles inside a dialog, loaded by posting the user's search
 * settings to the server and parsing the JSON reply. The search request's success callback fills
 * the profile list and then builds the card stack, whose listener turns each swipe into an action.
 * A right swipe spends a coin on a chat request, a left swipe appends the card to the end of the
 * deck, and an upward drag opens the profile details. EventBus events and the public swipe methods
 * drive the same animated swipes, so the deck can also be moved without touching it. The bus
 * registration lasts from onViewCreated to onDestroyView.
 */
package app.search

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.gartalix.App
import com.gartalix.features.account.activities.BuySoloCoins
import com.gartalix.features.home.activity.HomeActivity
import com.gartalix.features.userdetails.activity.UserDetails
import pl.bclogic.pulsator4droid.library.PulsatorLayout
import com.solodating.R
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.CardStackView
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.StackFrom
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting
import adapters.SearchCardAdapter
import base.BaseDialogFragment
import app.filter.ui.LimitSelectionFragment
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import app.chat.model.Person2
import chat.message.ChatMessage
import chat.message.DismissEvent
import chat.message.PassEvent
import app.di.factory.ChatMessageRepository
import app.util2.AppConstants
import app.util2.VolleyRequests
import app.prefs.PreferenceStore
import app.chat.viewmodel.EventViewModel
import androidx.fragment.app.activityViewModels
import javax.inject.Inject
import java.util.Calendar
import java.util.HashMap

class SearchCardsFragment : BaseDialogFragment() {

    private lateinit var headerImage: ImageView
    private lateinit var infoButton: ImageView
    private lateinit var searchFilterButton: ImageView
    private lateinit var closeButton: ImageView
    private lateinit var topPanel: Toolbar

    private lateinit var cardStack: CardStackView
    private lateinit var adapter: SearchCardAdapter
    private lateinit var layoutManager: CardStackLayoutManager
    /**
     * Holds the parsed search results in deck order; it is replaced on each parse, and recycled
     * cards are appended to it.
     */
    private lateinit var profiles: ArrayList<Person2>

    /**
     * Stops an upward drag from opening the details screen more than once; onResume clears it when
     * the user comes back.
     */
    private var loading = false

    private val logTag = SearchCardsFragment::class.java.simpleName

    private val eventBus: EventBus by lazy { EventBus.getDefault() }
    private val session: PreferenceStore by lazy { PreferenceStore(App.getFactory()) }

    /**
     * Sends the chat request created by a right swipe; the injector must set it before any right
     * swipe.
     */
    @Inject
    lateinit var chatsRequestsRepository: ChatMessageRepository

    private val eventViewModel: EventViewModel by activityViewModels()

    private fun onCloseClick(view: View) {
        this.dismiss()
    }

    /**
     * Both bus handlers, and swipeLeft and swipeRight below, need layoutManager from
     * setupCardStack; an event that arrives before a search has finished hits an uninitialized
     * lateinit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun swipeRightEvent(swipeRightEvent: DismissEvent) {
        val setting = SwipeAnimationSetting.Builder()
            .setDirection(Direction.Right)
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .build()

        layoutManager.apply {
            setSwipeAnimationSetting(setting)
        }

        cardStack.swipe()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun swipeLeftEvent(swipeLeftEvent: PassEvent) {
        val setting = SwipeAnimationSetting.Builder()
            .setDirection(Direction.Left)
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .build()

        layoutManager.apply {
            setSwipeAnimationSetting(setting)
        }

        cardStack.swipe()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with unregister in onDestroyView, so handlers only run while the card views
        // exist.
        eventBus.register(this)

        val searchButton = view.findViewById<Button>(R.id.next)
        val pleaseWait = view.findViewById<TextView>(R.id.title)
        topPanel = view.findViewById(R.id.toolbar)
        closeButton = view.findViewById(R.id.close)
        headerImage = view.findViewById(R.id.header)
        infoButton = view.findViewById(R.id.info)
        searchFilterButton = view.findViewById(R.id.search_filter)
        cardStack = view.findViewById(R.id.swipe_deck)
        val pulsator = view.findViewById<PulsatorLayout>(R.id.pulsator)

        infoButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onInfoClick(view)
            }
        })
        searchFilterButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onSearchFilterClick(searchButton, view)
            }
        })
        searchButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onSearchClick(searchButton, pleaseWait, pulsator, view)
            }
        })
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onCloseClick(view)
            }
        })
        // a new distance filter reruns the search
        eventViewModel.refresh.observe(viewLifecycleOwner) { onSearchClick(searchButton, pleaseWait, pulsator, view) }
    }

    /**
     * Closes this dialog first, then asks HomeActivity to open profile completion; any other host
     * activity only gets the dismissal.
     */
    private fun onInfoClick(view: View) {
        this.dismiss()

        val activity = activity
        if (activity is HomeActivity) {
            activity.openCompleteProfile()
        }
    }

    /**
     * Switches the header to its no-results look so the filter button is the next step for the
     * user.
     */
    private fun showEmptyState() {
        headerImage.visibility = View.INVISIBLE
        infoButton.visibility = View.GONE
        searchFilterButton.visibility = View.VISIBLE
        closeButton.setImageResource(R.drawable.cross)
        topPanel.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Resets the screen to its pre-search state, with the deck hidden and the search button shown,
     * before the filter dialog opens; a changed filter comes back through the refresh observer.
     */
    private fun onSearchFilterClick(searchButton: Button, view: View) {
        searchButton.visibility = View.VISIBLE
        searchButton.setText(R.string.search)
        cardStack.visibility = View.GONE

        val searchFilterDialog = LimitSelectionFragment()
        searchFilterDialog.show(parentFragmentManager, LimitSelectionFragment::class.java.simpleName)
    }

    /**
     * Posts one search request and animates the pulsator until a reply or an error arrives; every
     * path in the callbacks stops it again.
     */
    private fun onSearchClick(
        searchButton: Button,
        pleaseWait: TextView,
        pulsator: PulsatorLayout,
        view: View
    ) {
        searchFilterButton.visibility = View.GONE

        searchButton.setText(R.string.searching)
        pleaseWait.setText(R.string.searching_perfect_match)

        val userSearchRequest: StringRequest =
            object : StringRequest(Request.Method.POST, AppConstants.BASE_URL + AppConstants.SEARCH_URL,
                { response ->
                    Log.d(logTag, "onResponse: $response")

                    // The results layout is shown before parsing, so an empty or failed parse
                    // still leaves this header in place until showEmptyState overrides it.
                    headerImage.visibility = View.VISIBLE
                    infoButton.visibility = View.VISIBLE
                    closeButton.setImageResource(R.drawable.back2)
                    topPanel.setBackgroundColor(Color.WHITE)
                    searchButton.visibility = View.INVISIBLE
                    cardStack.visibility = View.VISIBLE
                    pleaseWait.setText(R.string.users_not_available_message)

                    // A malformed reply is only logged: no deck is built, and the screen keeps the
                    // results layout with an empty view.
                    try {
                        parseProfiles(response)
                        setupCardStack()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    pulsator.stop()
                },
                { error ->
                    error.printStackTrace()

                    searchButton.setText(R.string.search)
                    pleaseWait.text = App.getFactory().getString(R.string.request_failed_msg)

                    Toast.makeText(
                        App.getFactory(),
                        App.getFactory().getString(R.string.please_try_again),
                        Toast.LENGTH_SHORT
                    ).show()

                    pulsator.stop()
                }
            ) {
                // Volley reads these as form fields for the POST body when it sends the request,
                // so the session values are read at send time and not when the request is built.
                override fun getParams(): Map<String, String?> {
                    val params: MutableMap<String, String?> = HashMap()
                    params["userid"] = session.userId
                    params["disunit"] = session.getDisUnit()

                    // Filter index 0 to 3 maps to a distance of 100, 500, 1000 or 5000 in the unit
                    // sent as disunit; any other index sends "-1".
                    params["distance"] = when (session.searchFilter) {
                        0 -> "100"
                        1 -> "500"
                        2 -> "1000"
                        3 -> "5000"
                        else -> "-1"
                    }

                    return params
                }
            }

        // Uses a 60 second timeout with zero retries, so a slow server produces one error callback
        // and no repeat post.
        userSearchRequest.retryPolicy =
            DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        lifecycleScope.launch {
            VolleyRequests.addStringRequest(userSearchRequest)
        }

        pulsator.start()
    }

    /**
     * Turns the JSON array reply into profiles and assigns ids in reply order, starting at 1.
     */
    private fun parseProfiles(response: String) {
        profiles = ArrayList()
        val users = JSONArray(response)

        for (i in 0 until users.length()) {
            val user = users.getJSONObject(i)

            val person = Person2()

            // getString throws JSONException when a user has no interests field, which aborts the
            // whole parse.
            val otherInterests = user.getString("interests")

            // Profiles are only added while the fragment is attached, because resources below
            // needs a host; a detached fragment ends with an empty list and the empty state.
            if (activity != null) {
                val myInterests = session.interests

                val ageRanges = resources.getStringArray(R.array.age)
                var matches = 0
                // Counts positions where both interest strings have the same character, stopping
                // at the shorter string; for example "abcd" and "abxdz" give 3 matches.
                for (j in 0 until minOf(otherInterests.length, myInterests.length)) {
                    if (otherInterests[j] == myInterests[j]) {
                        matches++
                    }
                }

                person.id = i + 1
                // Values under 50 are lifted by 50: 3 matches become 53, while 72 stays 72.
                person.compatibility = if (matches < 50) 50 + matches else matches
                person.userId = user.getString("userid")
                // The server's age value is used as an index into the age string array, so it must
                // be a whole number within that array's bounds.
                person.age = ageRanges[(user.getString("age").toInt())]
                person.interests = otherInterests
                person.setProfileDetails(
                    user.optString("descriptor"),
                    user.optString("livewith"),
                    user.optString("height"),
                    user.optString("about"),
                    user.optString("workprofile"),
                    user.optString("degree"),
                    user.optString("religion"),
                    user.optString("community"),
                    user.optString("smoke"),
                    user.optString("drink"),
                    user.optString("eating"),
                    user.optString("workout")
                )
                // The distance is parsed as a decimal and truncated, so "12.9" becomes 12.
                person.distance = user.getString("distance").toDouble().toInt()

                profiles.add(person)
            }
        }

        // Empty means either no users were returned or none were added because the fragment was
        // detached.
        if (profiles.isEmpty()) {
            showEmptyState()
        }
    }

    /**
     * Plays the same 200 ms left swipe as a left button would, which then reaches onCardSwiped
     * like a manual swipe.
     */
    fun swipeLeft() {
        val setting = SwipeAnimationSetting.Builder()
            .setDirection(Direction.Left)
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .build()

        layoutManager.apply {
            setSwipeAnimationSetting(setting)
        }

        cardStack.swipe()
    }

    fun swipeRight() {
        val setting = SwipeAnimationSetting.Builder()
            .setDirection(Direction.Right)
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .build()

        layoutManager.apply {
            setSwipeAnimationSetting(setting)
        }

        cardStack.swipe()
    }

    /**
     * Builds a fresh adapter and layout manager over the current profiles each time a search
     * succeeds; it does nothing if the fragment has no activity.
     */
    private fun setupCardStack() {
        activity ?: return

        adapter = SearchCardAdapter(this@SearchCardsFragment, profiles)
        layoutManager = CardStackLayoutManager(
            activity,
            object : CardStackListener {
                override fun onCardDragging(direction: Direction, ratio: Float) {
                    // A drag counts as an upward swipe past 30% only when no details screen is
                    // already opening; the bounds check guards against a top position that is past
                    // the last card.
                    if (direction === Direction.Top && ratio > 0.3 && !loading) {
                        if (profiles.size <= layoutManager.topPosition) return
                        loading = true

                        val person = profiles[layoutManager.topPosition]

                        val intent = Intent(activity, UserDetails::class.java)
                        intent.putExtra("fromAllChats", true)
                        intent.putExtra("person", person)
                        requireActivity().startActivity(intent)
                    }
                }

                // By the time this runs the library has moved topPosition past the swiped card,
                // which is why both handlers read the swiped card at position - 1.
                override fun onCardSwiped(direction: Direction) {
                    when (direction) {
                        Direction.Left -> recycleCard(layoutManager.topPosition)

                        Direction.Right -> sendChatRequest(layoutManager.topPosition)

                        else -> {}
                    }
                }

                override fun onCardRewound() {}

                override fun onCardCanceled() {}

                override fun onCardAppeared(view: View, position: Int) {}

                override fun onCardDisappeared(view: View, position: Int) {}
            }
        )
        // Only horizontal swipes complete, but vertical scrolling stays on so an upward drag still
        // reports Direction.Top to onCardDragging; three cards show, each scaled 0.95 and offset
        // by 8 from the one above.
        layoutManager.apply {
            setStackFrom(StackFrom.Top)
            setVisibleCount(3)
            setTranslationInterval(8.0f)
            setScaleInterval(0.95f)
            setSwipeThreshold(0.3f)
            setMaxDegree(20.0f)
            setDirections(Direction.HORIZONTAL)
            setCanScrollHorizontal(true)
            setCanScrollVertical(true)
        }
        cardStack.layoutManager = layoutManager
        cardStack.adapter = adapter
    }

    /**
     * The lock covers only the coin check and the launch; the coroutine body runs later on the
     * lifecycle scope, outside the lock.
     */
    @Synchronized
    private fun sendChatRequest(position: Int) {
        if (session.coins > 0) {
            // With topPosition 3 after a swipe, index 2 is the card that just left the deck.
            val person = profiles[position - 1]
            val message = ChatMessage(
                session.userId, person.userId,
                "0", Calendar.getInstance().timeInMillis,
                "0"
            )

            lifecycleScope.launch {
                val serverId = chatsRequestsRepository.sendMessage(message)
                // An empty server id counts as a failure: no coin is spent, and the card is
                // appended again so the user can retry.
                if (serverId.isNotEmpty()) {
                    message.setServerId(serverId)
                    session.decrementCoins()
                    // Posting the message lets other subscribers record the new chat request; the
                    // relayout refreshes the deck after the swipe.
                    eventBus.post(message)
                    layoutManager.requestLayout()
                } else {
                    Toast.makeText(
                        App.getFactory(),
                        App.getFactory().getString(R.string.something_went_wrong_try_again),
                        Toast.LENGTH_SHORT
                    ).show()
                    recycleCard(position)
                }
            }
        } else {
            Toast.makeText(
                App.getFactory(),
                App.getFactory().getString(R.string.no_enough_coins),
                Toast.LENGTH_SHORT
            ).show()
            // With no coins the card is kept by recycling it, and the coin purchase screen opens
            // on top.
            recycleCard(position)
            startActivity(Intent(requireContext(), BuySoloCoins::class.java))
        }
    }

    /**
     * Appends a duplicate of the swiped card to the end of the list, so the deck keeps going; for
     * example, with 5 profiles and position 3, profiles[2] becomes item 5 and that index is
     * announced to the adapter. Position 0 means no card has been swiped yet and is ignored.
     */
    @Synchronized
    private fun recycleCard(position: Int) {
        if (position > 0) {
            profiles.add(
                profiles.size,
                profiles[position - 1]
            )  //recycle the card. current card data is moved to the end and available for viewing.
            adapter.notifyItemInserted(profiles.size - 1)
        }
    }

    /**
     * Widens the dialog window to full width each time it resumes, and re-enables the upward-drag
     * details screen.
     */
    override fun onResume() {
        super.onResume()
        loading = false

        if (dialog != null) {
            val window = dialog!!.window ?: return
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Gives the dialog window a transparent background so only the layout's own shapes show; both
     * branches inflate the same layout without a parent.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (dialog != null) {
            val window = dialog!!.window ?: return inflater.inflate(R.layout.finddate, null)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        return inflater.inflate(R.layout.finddate, null)
    }

    /**
     * Unregisters before the views are torn down, so a late swipe event cannot reach the destroyed
     * card stack.
     */
    override fun onDestroyView() {
        eventBus.unregister(this)
        super.onDestroyView()
    }
}
