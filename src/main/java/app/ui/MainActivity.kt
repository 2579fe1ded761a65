/*
 * Shows one titled screen listing chat items that a view model loads page by page and that are
 * appended to a list held in composition state. The view model comes from the injected factory, so
 * injection must happen before the content first composes. Tapping an item toggles it in the
 * selection list and passes that list, with the loading flag, to the selection handler. The first
 * page loads whenever the screen key changes, and later pages load when the renderer asks for an
 * index.
 */
package app.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import app.actions.handleSelection
import app.base.BaseActivity2
import app.chat.list.ChatItemsRenderer
import app.chat.model.ChatListItem
import app.prefs.PreferenceStore
import app.ui.ScaffoldContent
import app.ui.widgets.TitledScreen
import app.util.toggle
import app.viewmodel.PagesViewModel
import com.gartalix.App
import kotlinx.coroutines.launch
import javax.inject.Inject

class MainActivity : BaseActivity2() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Built on first access, so the app-wide factory is read only when the user id is first
     * needed.
     */
    private val preferenceStore by lazy { PreferenceStore(App.factory.get()) }

    @Composable
    fun ScreenContent(key: String) {
        val pagesViewModel = viewModel<PagesViewModel>(key = key, factory = viewModelFactory)
        // Keyed on key, so a new key gives fresh, empty loading, pages and selections state.
        val loading = remember(key) {
            mutableStateOf(false)
        }

        val pages = remember(key) {
            mutableStateListOf<ChatListItem>()
        }

        val selections = remember(key) {
            mutableStateListOf<ChatListItem>()
        }

        ChatItemsRenderer.renderChatList(
            pages,
            selections,
            loading,
            { item ->
                toggle(selections, item)
                handleSelection(this@MainActivity, selections, loading)
            },
            {},
            {},
            { index ->
                // Load the requested page and append its items
                lifecycleScope.launch {
                    // Adds the page's items after those already shown; this launch belongs to the
                    // activity's lifecycle scope, not to the composition.
                    pages.addAll(pagesViewModel.loadItems(index, preferenceStore.userId, false))
                }
            }
        )
        // Load the first page whenever the key changes
        LaunchedEffect(key) {
            launch {
                pages.addAll(pagesViewModel.loadItems(0, preferenceStore.userId, false))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            ScaffoldContent {
                Surface(color = MaterialTheme.colors.background) {
                    TitledScreen.showTitledScreen("Solo") {
                        ScreenContent("Android")
                    }
                }
            }
        }
    }

}
