package app.typeface

import android.graphics.Typeface

object TypefaceHelper {

    /**
     * Creates a Typeface with the specified properties.
     *
     * @param typeface The base typeface to use.
     * @param finalFontWeight The desired font weight, between 1 and 1000.
     * @param finalFontStyle true for an italic typeface.
     * @return A new Typeface instance.
     */
    fun createTypeface(
        typeface: Typeface,
        finalFontWeight: Int,
        finalFontStyle: Boolean
    ): Typeface {
        return Typeface.create(typeface, finalFontWeight, finalFontStyle)
    }
}
