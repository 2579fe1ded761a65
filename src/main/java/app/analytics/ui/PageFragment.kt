package app.analytics.ui

import app.analytics.ui.BaseFragment as BasePage

/**
 * Adds nothing to BasePage.
 */
open class PageFragment : BasePage() {

}
