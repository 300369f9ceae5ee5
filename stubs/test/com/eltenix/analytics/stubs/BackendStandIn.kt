// STAND-IN, not the real service: the analytics backend that HttpBackendApi posts to, as a small
// HTTP server on loopback (com.sun.net.httpserver, any free port). It does each endpoint's work:
// keeps the reports it receives, assigns and remembers backend ids per device/user, answers the
// config, experiments, offer and push categories that its caller gives it, and checks receipt
// signatures. start() also sets the SDK's setting -Deltenix.baseUrl to its address; stop() clears it.
// By itself: run main() on the test class path (an optional port as argument).
package com.eltenix.analytics.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BackendStandIn {
    /** One received report: the appId query value, the headers with identifiers decoded, the body. */
    class Report(val appId: String?, val headers: Map<String, String>, val json: JSONObject)

    /** Answered as is by /v2/analytics/config (keys as JsonResponseParser.parseConfig reads). */
    @Volatile var config = "{}"
    @Volatile var projectVersion = 1L
    /** Experiment rows: {"id", "projectId", "creationDate", "completionDate", "testing", "parameters", "conditions"}. */
    @Volatile var experiments = JSONArray()
    @Volatile var pushVersion = 1L
    /** Push categories: [{"id", "buttons": [{"id", "activationMode", "text"}]}]. */
    @Volatile var pushCategories = JSONArray()
    val reports = CopyOnWriteArrayList<Report>()
    /** Path → status that the path answers instead of doing its work. */
    val errors = ConcurrentHashMap<String, Int>()
    /** Paths whose 200 answer is cut off in the middle of the body (the connection drops). */
    val brokenBodies: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private val ids = HashMap<String, JSONObject>()
    private val crossIds = HashMap<String, Long>()
    private var nextId = 1000L
    private var server: HttpServer? = null

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}"

    fun start(port: Int = 0): BackendStandIn = apply {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { ex -> handle(ex).also { ex.close() } }
            start()
        }
        System.setProperty("eltenix.baseUrl", baseUrl)
    }

    fun stop() {
        server?.stop(0)
        System.clearProperty("eltenix.baseUrl")
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val body = ex.requestBody.readBytes()
        errors[path]?.let { return answer(ex, it, """{"error":"status $it asked by the test"}""") }
        if (path in brokenBodies) {
            ex.sendResponseHeaders(200, 0)
            ex.responseBody.write("{\"cut".toByteArray())
            ex.responseBody.flush()
            throw IOException("answer cut off on purpose") // the server drops the connection mid-body
        }
        // The SDK labels its body application/zstd, but its compressor (NoOpDataCompressor) leaves
        // the JSON as it is; a real zstd frame would start with 28 B5 2F FD and has no decoder here.
        if (body.size >= 4 && body[0] == 0x28.toByte() && body[1] == 0xB5.toByte() && body[2] == 0x2F.toByte() && body[3] == 0xFD.toByte()) {
            return answer(ex, 415, """{"error":"zstd frames are not decoded by the stand-in"}""")
        }
        val json = try {
            JSONObject(String(body, Charsets.UTF_8))
        } catch (e: JSONException) {
            return answer(ex, 400, """{"error":"body is not JSON"}""")
        }
        val headers = decodeHeaders(ex)
        val deviceId = headers["DeviceId"] ?: return answer(ex, 400, """{"error":"no DeviceId"}""")
        val out = when (path) {
            "/v2/analytics/report" -> "{}".also { reports.add(Report(query(ex)["appId"], headers, json)) }
            "/v2/analytics/config" -> config
            "/v2/analytics/identification" -> identify(deviceId, headers).toString()
            "/v2/remoteconfig/experiments" ->
                JSONObject().put("projectVersion", projectVersion).put("experiments", experiments).toString()
            "/v2/remoteconfig/offer" -> offer(deviceId, json).toString()
            "/v2/messaging/config" -> JSONObject().put(
                "pushCategories", JSONObject().put("version", pushVersion).put("categories", pushCategories)
            ).toString()
            "/v2/verify/payment" -> verify(json).toString()
            else -> return answer(ex, 404, """{"error":"no such path"}""")
        }
        answer(ex, 200, out)
    }

    /** Headers under the names JsonContent gives them, identifiers base64-decoded when X-Id-Encoding says so. */
    private fun decodeHeaders(ex: HttpExchange): Map<String, String> {
        val base64 = ex.requestHeaders.getFirst("X-Id-Encoding") == "base64"
        return HEADER_NAMES.mapNotNull { name ->
            ex.requestHeaders.getFirst(name)?.let { value ->
                name to if (base64 && name in ENCODED_NAMES) String(Base64.getDecoder().decode(value), Charsets.UTF_8) else value
            }
        }.toMap()
    }

    /**
     * Ids per device and user id: the same pair gets the same ids again; a replaced user id
     * (PreviousUserId) keeps its ids; the cross-platform id follows the user id across devices.
     */
    private fun identify(deviceId: String, headers: Map<String, String>): JSONObject {
        val userId = headers["UserId"].orEmpty()
        val key = "$deviceId|$userId"
        val previous = headers["PreviousUserId"]?.takeIf { key !in ids }
            ?.let { ids.remove("${headers["PreviousDeviceId"] ?: deviceId}|$it") }
        val isNew = key !in ids && previous == null
        val known = ids.getOrPut(key) {
            previous ?: JSONObject().put("eltenixId", ++nextId).put("eltenixIdTimestamp", System.currentTimeMillis())
        }
        val cross = if (userId.isEmpty()) JSONObject.NULL else crossIds.getOrPut(userId) { ++nextId }
        return JSONObject(known.toString()).put("crossPlatformEltenixId", cross)
            .put("userData", JSONObject().put("created", known.getLong("eltenixIdTimestamp")).put("isNewUser", isNew))
    }

    /**
     * For each asked experiment ({"experiments": [id or {"id"}]}) that it knows, picks one of the
     * groups named in its parameters, the same for a device each time; unknown ones are refused.
     */
    private fun offer(deviceId: String, json: JSONObject): JSONObject {
        val asked = json.getJSONArray("experiments").let { a -> (0 until a.length()).map { a.optJSONObject(it)?.getLong("id") ?: a.getLong(it) } }
        val picked = JSONArray()
        for (i in 0 until experiments.length()) {
            val row = experiments.getJSONObject(i)
            val id = row.getLong("id")
            if (id !in asked) continue
            val parameters = row.getJSONArray("parameters")
            val groups = (0 until parameters.length())
                .flatMap { parameters.getJSONObject(it).getJSONObject("values").keys().asSequence().toList() }.distinct().sorted()
            if (groups.isNotEmpty()) {
                picked.put(JSONObject().put("id", id).put("group", groups[Math.floorMod("$deviceId|$id".hashCode(), groups.size)]))
            }
        }
        return JSONObject().put("experiments", picked)
    }

    /** A Google Play receipt check: SHA1withRSA over the receipt text, base64 signature and X.509 key. */
    private fun verify(json: JSONObject): JSONObject {
        val valid = try {
            Signature.getInstance("SHA1withRSA").run {
                val key = Base64.getMimeDecoder().decode(json.getString("publicKey"))
                initVerify(KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(key)))
                update(json.getString("receipt").toByteArray(Charsets.UTF_8))
                verify(Base64.getMimeDecoder().decode(json.getString("signature")))
            }
        } catch (e: GeneralSecurityException) {
            false
        } catch (e: IllegalArgumentException) {
            false
        }
        return JSONObject().put("status", if (valid) 0 else 1)
            .put("verificationResult", if (valid) "signature verified" else "signature does not match the receipt")
    }

    private fun query(ex: HttpExchange): Map<String, String> = ex.requestURI.rawQuery.orEmpty().split("&")
        .filter { "=" in it }.associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun answer(ex: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private companion object {
        val ENCODED_NAMES = listOf("DeviceId", "PreviousDeviceId", "UserId", "PreviousUserId")
        val HEADER_NAMES = ENCODED_NAMES + listOf(
            "EltenixId", "CrossPlatformEltenixId", "EltenixIdTimestamp", "X-Id-Encoding", "Content-type"
        )
    }
}

/** Starts the stand-in by itself and prints the address to give the SDK as -Deltenix.baseUrl. */
fun main(args: Array<String>) {
    val standIn = BackendStandIn().start(args.firstOrNull()?.toInt() ?: 0)
    println("Backend stand-in listening: -Deltenix.baseUrl=${standIn.baseUrl}")
    Thread.sleep(Long.MAX_VALUE)
}
