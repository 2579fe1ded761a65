package app.util2

import androidx.annotation.DrawableRes
import com.solodating.R

// Maps a user id to one of the bundled avatar drawables. The hash picks one of 13 buckets;
// the last bucket falls back to the generic avatar.

private val FEMALE_AVATARS = intArrayOf(
    R.drawable.femaleleft,
    R.drawable.femaleright,
    R.drawable.female1,
    R.drawable.female2,
    R.drawable.female3,
    R.drawable.female4,
    R.drawable.female5,
    R.drawable.female6,
    R.drawable.female7,
    R.drawable.female8,
    R.drawable.female9,
    R.drawable.female10
)

private val MALE_AVATARS = intArrayOf(
    R.drawable.maleleft,
    R.drawable.makeright,
    R.drawable.male1,
    R.drawable.male2,
    R.drawable.male3,
    R.drawable.male4,
    R.drawable.male5,
    R.drawable.male6,
    R.drawable.male7,
    R.drawable.male8,
    R.drawable.male9,
    R.drawable.male10
)

@DrawableRes
fun femaleAvatarFor(id: String): Int {
    val idx = Math.abs(id.hashCode() % 13)
    return if (idx < FEMALE_AVATARS.size) FEMALE_AVATARS[idx] else R.drawable.femaleavatar
}

@DrawableRes
fun maleAvatarFor(id: String): Int {
    val idx = Math.abs(id.hashCode() % 13)
    return if (idx < MALE_AVATARS.size) MALE_AVATARS[idx] else R.drawable.maleavatar
}
