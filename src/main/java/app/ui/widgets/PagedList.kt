/*
 * Shows a list in a lazy column and asks the caller for more when the last row is composed. A
 * remembered page number stops the request from repeating for the same list size.
 */
package app.ui.widgets

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.fillMaxSize

object PagedList {
    @Composable
    fun <T> showPagedList(
        list: List<T>,
        fetchMore: (Int) -> Unit,
        listItem: @Composable (T) -> Unit
    ) {
        val page = remember { mutableStateOf(1) }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 50.dp)
        ) {
            items(list.size) { index ->
                val item = list[index]
                listItem(item)

                // Ask for the next page once the last item is shown
                if (index == list.lastIndex) {
                    // Uses pages of 20. With 40 items this gives page 3, so reaching row 39 calls
                    // fetchMore(40) once. With 45 items it still gives page 3, so no further call
                    // is made.
                    val nextPage = (list.size / 20) + 1
                    if (page.value != nextPage) {
                        page.value = nextPage
                        fetchMore(list.size)
                    }
                }
            }
        }
    }
}
