/*
 * Runs at process start: attachBaseContext installs MultiDex first, then onCreate loads Config
 * from the bundled settings before activating YandexMetrica with the string-resource API key and
 * enabling automatic activity tracking.
 */
package ru.nornetix.freefirecasesimulator

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class CaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Config.init(this)
        val config = YandexMetricaConfig.newConfigBuilder(applicationContext.getString(R.string.yandexMetricaApiKey)).build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
