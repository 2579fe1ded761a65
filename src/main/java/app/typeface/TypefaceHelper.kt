package app.typeface

import android.graphics.Typeface

object TypefaceHelper {

    /**
     * Creates a Typeface with the specified properties.
     *
     * @param typeface The base typeface to use.
     * @param weight The desired font weight, between 1 and 1000.
     * @param italic true for an italic typeface.
     * @return A new Typeface instance.
     */
    fun createTypeface(
        typeface: Typeface,
        weight: Int,
        italic: Boolean
    ): Typeface {
        return Typeface.create(typeface, weight, italic)
    }
}
