package app.analytics.ui

import androidx.fragment.app.Fragment as BasePage

/**
 * Adds nothing to BasePage.
 */
open class PageFragment : BasePage() {

}
