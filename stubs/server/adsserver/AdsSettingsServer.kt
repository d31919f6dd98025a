// Stand-in for the ads SDK's settings server (not available here), for the tests and the start
// command: answers GET /app/<appId>/ with the settings JSON it holds for that app id, 404 otherwise.
// It speaks HTTPS only, with the JVM's default key store (-Djavax.net.ssl.keyStore, see app/pom.xml).
package adsserver

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.SSLContext

object AdsSettingsServer {
    /** The port AdSdk asks at; `adssdk.example` is pointed at this machine by the JVM's hosts file. */
    const val PORT = 9961

    /** The settings JSON (as `ru.allaro.domain.App` reads it) of each app id. */
    val apps = ConcurrentHashMap<String, String>()

    private var server: HttpsServer? = null

    @Synchronized
    fun start() {
        if (server != null) return
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0).apply {
            httpsConfigurator = HttpsConfigurator(SSLContext.getDefault())
            createContext("/app/") { exchange ->
                val appId = exchange.requestURI.path.removePrefix("/app/").trimEnd('/')
                val body = apps[appId]?.toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                body?.let { exchange.responseBody.write(it) }
                exchange.close()
            }
            start()
        }
    }
}
