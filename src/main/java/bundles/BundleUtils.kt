package bundles

import android.os.Bundle

// the analytics parameters of the sign-up steps, as a Bundle
object BundleUtils {
    fun toBundle(vararg pairs: Pair<String, Any?>): Bundle = androidx.core.os.bundleOf(*pairs)
    fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle = toBundle(*pairs)
    fun of(vararg pairs: Pair<String, Any?>): Bundle = toBundle(*pairs)
}
