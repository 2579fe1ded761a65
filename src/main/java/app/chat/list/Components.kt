/*
 * CoinPackButton draws one tappable row with a title and a forward arrow, and reports its index
 * when tapped. UserProfileHeader draws a gradient banner holding the user's picture and name, an
 * edit button and a complete-profile button. The header reads userName and profilePicId as
 * MutableState, so changing them redraws it, and the picture and the edit button both call
 * onPrimaryClick.
 */
package app.chat.list

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.solodating.R
import app.ui.widgets.GreyDivider
import app.ui.widgets.ImageDisplay
import app.util2.AppConstants

/**
 * Several of these can share one onClick, since each row passes its own index back.
 */
@Composable
fun CoinPackButton(
    index: Int = 0,
    title: String = "Buy Nova Coins",
    onClick: (Int) -> Unit = {}
) {
    // Zero content padding lets the row fill the button from edge to edge, with its own 8 dp
    // padding inside.
    TextButton(
        onClick = { onClick(index) },
        contentPadding = PaddingValues(0.dp)
    ) {
        Column {
            Row(
                modifier = Modifier
                    .padding(8.dp)
            ) {
                Text(
                    text = title,
                    color = Color.Black,
                    style = MaterialTheme.typography.subtitle1
                )
                // The weighted spacer takes the free width and pushes the arrow to the row's end.
                Spacer(modifier = Modifier.weight(1f))
                Image(
                    painter = painterResource(R.drawable.fwdarrow),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .size(16.dp)
                )
            }
            if (index != 5) { // Every index except 5 gets a divider below it
                GreyDivider.showDivider(modifier = Modifier.padding(top = 8.dp))
            }
        }
    }
}

@Composable
fun UserProfileHeader(
    userName: MutableState<String>,
    profilePicId: MutableState<String>,
    onPrimaryClick: () -> Unit = {},     // For edit button and image
    onSecondaryClick: () -> Unit = {}    // For complete profile button
) {
    // The box stacks its children, and a child with no alignment sits at the top start, which is
    // where the edit button ends up.
    Box(
        modifier = Modifier
            .height(250.dp)
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        colorResource(R.color.solo_color),
                        Color.Red
                    )
                )
            )
    ) {
        // Profile image and name
        Column(
            modifier = Modifier.align(Alignment.Center)
        ) {
            // A set picture id is loaded by path, otherwise the placeholder drawable is shown
            val imgSrc = if (profilePicId.value.isNotEmpty() && profilePicId.value != "none") {
                "${AppConstants.imageBaseUrl}${AppConstants.profilePicPath}${profilePicId.value}.jpg"
            } else {
                // imgSrc is either a URL string or a drawable id: profilePicId "abc" gives
                // imageBaseUrl + profilePicPath + "abc.jpg", while "" or "none" gives this
                // placeholder.
                R.drawable.accountprofilepic
            }

            // showImage is handed either kind of source, and tapping the 120 dp picture acts like
            // the edit button.
            ImageDisplay.showImage(
                image = imgSrc,
                modifier = Modifier
                    .size(120.dp)
                    .align(Alignment.CenterHorizontally)
                    .clickable { onPrimaryClick() }
            )

            // Redraws with the new name whenever userName.value changes.
            Text(
                text = userName.value,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 4.dp),
                style = MaterialTheme.typography.h6
            )
        }

        // Edit Button
        TextButton(
            onClick = { onPrimaryClick() },
            content = ProfileButtonComposables.editButton
        )

        // Complete Profile Button
        TextButton(
            onClick = { onSecondaryClick() },
            modifier = Modifier.align(Alignment.TopEnd),
            content = ProfileButtonComposables.completeProfileButton
        )
    }
}
