/*
 * Bottom sheet that lets the user pick one search filter option with radio buttons, stores the
 * choice in PreferenceStore and asks the activity-scoped EventViewModel to refresh. onCreateView
 * inflates the binding, and onViewCreated then uses it to check the stored option and attach the
 * listeners; the button only closes the sheet.
 */
package app.filter.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.fragment.app.activityViewModels
import app.chat.viewmodel.EventViewModel
import app.prefs.PreferenceStore
import app.sheet.ExpandedSheetFragment
import app.ui.binding.LimitSelectionBinding
import com.gartalix.App
import com.solodating.R

class LimitSelectionFragment : ExpandedSheetFragment() {

    private val preferences: PreferenceStore by lazy {
        PreferenceStore(App.factory.appContext())
    }

    /**
     * Scoped to the host activity, so the refresh request is shared with other fragments that use
     * the same activity-scoped view model.
     */
    private val viewModel: EventViewModel by activityViewModels()

    private lateinit var viewBinding: LimitSelectionBinding

    /**
     * Maps each radio id to a stored code from -1 to 3; an unlisted id leaves the preference
     * unchanged but still triggers a refresh.
     */
    private fun onRadioChanged(group: RadioGroup, selectedId: Int) {
        when (selectedId) {
            R.id.radio_btn_any -> preferences.searchFilter = -1
            R.id.radio_btn_100 -> preferences.searchFilter = 0
            R.id.radio_btn_500 -> preferences.searchFilter = 1
            R.id.radio_btn_1000 -> preferences.searchFilter = 2
            R.id.radio_btn_5000 -> preferences.searchFilter = 3
        }
        viewModel.triggerRefresh()
    }

    private fun onButtonClicked(view: View) {
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The stored option is checked before the listener is attached, so restoring it neither
        // rewrites the preference nor triggers a refresh; an unknown stored code leaves no button
        // checked.
        when (preferences.searchFilter) {
            -1 -> viewBinding.radioGroup.check(R.id.radio_btn_any)
            0 -> viewBinding.radioGroup.check(R.id.radio_btn_100)
            1 -> viewBinding.radioGroup.check(R.id.radio_btn_500)
            2 -> viewBinding.radioGroup.check(R.id.radio_btn_1000)
            3 -> viewBinding.radioGroup.check(R.id.radio_btn_5000)
        }

        viewBinding.radioGroup.setOnCheckedChangeListener { group, checkedId ->
            onRadioChanged(
                group,
                checkedId
            )
        }
        viewBinding.button.setOnClickListener { v -> onButtonClicked(v) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = LimitSelectionBinding.inflate(inflater)
        return viewBinding.root
    }
}
