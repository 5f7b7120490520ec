/*
 * Stand-in for the app's outside servers, for runs and tests on this machine: the script master
 * (GET /scrips.json), the quote feed (GET /api/scrips/feed?channel_names=...) and the price
 * history (GET .../history?symbol=&resolution=&from=&to=). It listens on loopback only and answers
 * from its data files and the request.
 */
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale
import java.util.Properties
import java.util.concurrent.atomic.AtomicInteger

class QuoteServer(
    port: Int = 0,
    scripts: File = File(DEFAULTS[0]),
    quotes: File = File(DEFAULTS[1]),
    history: File = File(DEFAULTS[2])
) {
    private val scripsjson = scripts.readText()
    private val quotedata = load(quotes)
    private val historydata = load(history)
    private val answers = AtomicInteger()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** host:port, as the app's address settings take it. */
    val host: String get() = "127.0.0.1:" + server.address.port

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val query = params(exchange.requestURI.rawQuery)
            val body = when {
                path.endsWith("/scrips.json") -> scripsjson
                path.endsWith("/api/scrips/feed") -> feed(query["channel_names"] ?: "")
                path.endsWith("/history") -> history(query)
                else -> null
            }
            val bytes = (body ?: "not found").toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    /**
     * One entry per requested name that the quotes file knows. Each answer moves price and change
     * by a step of -0.5, 0 or +0.5 taken from the number of answers so far; a blank field stays blank.
     */
    private fun feed(names: String): String {
        val step = (answers.getAndIncrement() % 3 - 1) * 0.5
        return names.split(" ").filter { quotedata.containsKey(it) }.joinToString(",", "{", "}") { name ->
            val fields = quotedata.getProperty(name).split("|").toMutableList()
            for (i in 0..1) fields[i] = fields[i].toDoubleOrNull()?.let { String.format(Locale.ROOT, "%.2f", it + step) } ?: fields[i]
            "\"" + name + "\":\"" + fields.joinToString("|") + "\""
        }
    }

    /** The bar times of the symbol that lie within from..to. */
    private fun history(query: Map<String, String>): String {
        val from = query["from"]?.toLongOrNull() ?: Long.MIN_VALUE
        val to = query["to"]?.toLongOrNull() ?: Long.MAX_VALUE
        val bars = (historydata.getProperty(query["symbol"] ?: "") ?: "").split(",")
            .mapNotNull { it.trim().toLongOrNull() }.filter { it in from..to }
        return if (bars.isEmpty()) "{\"s\":\"no_data\"}" else "{\"s\":\"ok\",\"t\":" + bars.joinToString(",", "[", "]") + "}"
    }

    private fun params(raw: String?): Map<String, String> =
        (raw ?: "").split("&").filter { it.contains("=") }.associate {
            val (key, value) = it.split("=", limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun load(file: File) = Properties().apply { file.reader().use { load(it) } }

    companion object {
        /** Its own small data files: scripts, quotes and history. */
        val DEFAULTS = listOf("stubs/scrips.json", "stubs/quotes.properties", "stubs/history.properties")
    }
}

/** Arguments: port (0 for a free one), then the scripts, quotes and history files. */
fun main(args: Array<String>) {
    val files = QuoteServer.DEFAULTS.mapIndexed { i, default -> File(args.getOrNull(i + 1) ?: default) }
    val server = QuoteServer(args.getOrNull(0)?.toInt() ?: 0, files[0], files[1], files[2])
    println("stand-in listening on http://" + server.host)
}
