/*
 * Turns locale tags into Locale objects, accepting underscores as separators by swapping them for
 * hyphens.
 */
package localization

import android.content.Context
import java.util.Locale

class LocaleSupport(val context: Context) {
    companion object {
        /** Reads tags such as "fr", "pt-BR" and "pt_BR". */
        @JvmStatic
        fun parseLocale(tag: String): Locale = Locale.forLanguageTag(tag.replace('_', '-'))
    }
}
