package app.analytics.ui

import androidx.fragment.app.Fragment

/**
 * Adds nothing to Fragment.
 */
open class PageFragment : Fragment() {

}
