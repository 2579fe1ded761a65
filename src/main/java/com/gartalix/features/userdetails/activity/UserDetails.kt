/*
 * Shows one user's details from a Person2: age as the title, distance and compatibility, and one
 * chip per filled-in about field. When opened with fromAllChats, the footer's accept or reject
 * buttons post DismissEvent or PassEvent on the EventBus and close the screen.
 */
package com.gartalix.features.userdetails.activity

import android.os.Bundle
import android.view.View
import app.base.BaseActivity
import app.chat.model.Aboutme
import app.chat.model.Person2
import app.ui.binding.SingleChipBinding
import app.ui.binding.UserDetailsBinding
import chat.message.DismissEvent
import chat.message.PassEvent
import com.solodating.R
import org.greenrobot.eventbus.EventBus

// a found user's details (the "person" extra); opened from the search cards ("fromAllChats"), its accept and
// reject swipe that card right or left
class UserDetails : BaseActivity() {

    private lateinit var binding: UserDetailsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = UserDetailsBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        // The intent must carry a Person2 under "person".
        val person = intent.getSerializableExtra("person") as Person2
        binding.userDetailsToolbar.title = person.age
        binding.sampleText.text = getString(R.string.user_details_summary, person.distance, person.compatibility)
        binding.progressbar.progress = person.compatibility.toFloat()
        for (detail in details(person.aboutme)) {
            // Each chip is inflated straight into the flexbox (attachToParent true), in the order
            // details returns.
            SingleChipBinding.inflate(layoutInflater, binding.flexbox, true).txtTitle.text = detail
        }

        // The accept and reject footer is shown only when fromAllChats is true.
        binding.footer.visibility = if (intent.getBooleanExtra("fromAllChats", false)) View.VISIBLE else View.GONE
        // Each choice is offered by two buttons that post the same event.
        binding.accept.setOnClickListener { choose(DismissEvent()) }
        binding.accept2.setOnClickListener { choose(DismissEvent()) }
        binding.reject.setOnClickListener { choose(PassEvent()) }
        binding.reject2.setOnClickListener { choose(PassEvent()) }
        binding.cancelBtn.setOnClickListener { finish() }
    }

    private fun choose(event: Any) {
        EventBus.getDefault().post(event)
        finish()
    }

    // the filled-in about fields ("-1": not filled in), the listed ones by their entry in the about arrays
    private fun details(about: Aboutme): List<String> {
        val listed = listOf(
            about.descriptor to R.array.descriptor, about.livewith to R.array.livewith,
            about.profile to R.array.work_profile, about.degree to R.array.degree,
            about.religion to R.array.religion, about.community to R.array.community,
            about.smoke to R.array.smoke, about.drink to R.array.drink,
            about.eating to R.array.eating, about.workout to R.array.workout
        ).mapNotNull { (value, array) -> value?.toIntOrNull()?.let { resources.getStringArray(array).getOrNull(it) } }
        // Height is shown as its centimetre text through the height_cm format, e.g. "170".
        val height = about.height?.takeIf { it != "-1" && it.isNotEmpty() }?.let { getString(R.string.height_cm, it) }
        val text = about.about?.takeIf { it != "-1" && it.isNotEmpty() }
        // Listed fields come first in the order above, then height, then the about text.
        return listed + listOfNotNull(height, text)
    }
}
