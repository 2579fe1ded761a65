package app.analytics.ui

import ui.BasePage

/**
 * Adds nothing to BasePage.
 */
open class PageFragment : BasePage() {

}
