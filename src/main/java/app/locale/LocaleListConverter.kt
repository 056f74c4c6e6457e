package app.locale

import android.os.LocaleList
import androidx.compose.ui.platform.k_2
import compat.LocaleListApi
import intl.LocaleListCompat
import intl.PlatformLocale
import paint.TextPaintWrapper

object LocaleListConverter {
    fun toLocaleList(localeList: LocaleListCompat): Any {
        // Every entry must wrap a PlatformLocale or the cast throws. Order is kept, so the first
        // locale stays the preferred one.
        val locales = localeList.map {
            (it.wrapped as PlatformLocale).value
        }.toTypedArray()
        LocaleListApi.prepare()
        val list: LocaleList = LocaleListApi.create(locales)
        k_2.B()
        return LocaleListApi.wrap(list)
    }

    fun applyToPaint(
        textPaint: TextPaintWrapper,
        localeList: LocaleListCompat?
    ) {
        throw NullPointerException()
    }
}
