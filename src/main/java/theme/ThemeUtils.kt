package theme

import android.content.Context
import android.util.TypedValue

object ThemeUtils {
    /** attr when the theme sets it, else fallbackAttr. */
    fun resolveAttr(context: Context, attr: Int, fallbackAttr: Int): Int =
        if (context.theme.resolveAttribute(attr, TypedValue(), true)) attr else fallbackAttr
}
