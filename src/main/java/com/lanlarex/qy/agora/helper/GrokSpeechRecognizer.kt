/*
 * Streams raw PCM audio over a WebSocket to a speech-to-text endpoint and relays its JSON
 * transcript messages to a StreamConfig callback. The StreamPusher setters carry the language,
 * channel count and sample rate, which are built into the connection URL when connect runs.
 * prepare opens the socket. Audio pushed before the server sends transcript.created is held in a
 * bounded queue, and that message triggers a flush, after which frames go straight to the socket.
 * One lock guards the socket reference, the queue and the ready flag, shared between caller
 * threads and the OkHttp listener callbacks.
 */
package com.lanlarex.qy.agora.helper

import android.util.Log

import java.net.Proxy
import java.util.ArrayDeque
import java.util.concurrent.TimeUnit

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString
import okio.ByteString.Companion.toByteString

import org.json.JSONObject

import callback.StreamConfig

class GrokSpeechRecognizer(
        private val apiKey: String,
        private val proxy: Proxy?,
) : StreamPusher {
    /**
     * The proxy is applied only when one is given; writeTimeout 0 turns off the write timeout for
     * the long-lived stream, while connecting gives up after 20 seconds.
     */
    private val client =
            OkHttpClient.Builder()
                    .apply { proxy?.let { proxy(it) } }
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(0, TimeUnit.MILLISECONDS)
                    .build()
    private val lock = Any()
    /**
     * Holds frames while the session is not ready; it is read and changed only under lock.
     */
    private val pendingAudio = ArrayDeque<ByteArray>()

    @Volatile private var webSocket: WebSocket? = null
    private var language = "en-US"
    var sampleRate = 16000
        private set
    var channels = 1
        private set
    var resultCallback: StreamConfig? = null
        private set
    @Volatile private var sessionReady = false
    /**
     * Starts true, so pushFrame drops audio until prepare has run.
     */
    @Volatile private var released = true

    override fun setUrl(url: String) {
        language = url
    }

    override fun setBitrate(bitrate: Int) {
        channels = bitrate
    }

    override fun setFrameRate(frameRate: Int) {
        sampleRate = frameRate
    }

    override fun setConfig(config: StreamConfig) {
        resultCallback = config
    }

    override fun pushFrame(byteArray: ByteArray, size: Int) {
        if (size <= 0) return
        // The copy lets the caller reuse its buffer as soon as the call returns.
        val frame = byteArray.copyOf(size)
        val socket: WebSocket
        synchronized(lock) {
            if (released) return
            // If a close or failure detached the socket while not released, the next frame opens a
            // new connection.
            socket = webSocket ?: connect()
            if (!sessionReady) {
                // Buffer audio until transcript.created arrives, keeping only the newest 20 frames.
                if (pendingAudio.size == 20) pendingAudio.removeFirst()
                pendingAudio.addLast(frame)
                return
            }
        }
        // Sent outside the lock once ready; a frame arriving during a flush waits on the lock, so
        // it follows the buffered ones.
        socket.send(frame.toByteString())
    }

    override fun getStreamId(): String = language

    override fun prepare() {
        // A blank key only reports an error and leaves released true, so later frames are ignored.
        if (apiKey.isBlank()) {
            reportError("empty api key")
            return
        }
        synchronized(lock) {
            released = false
            sessionReady = false
            pendingAudio.clear()
            // connect returns the attached socket if there is one, so calling prepare twice does
            // not open a second connection.
            connect()
        }
    }

    override fun release() {
        val socket: WebSocket?
        synchronized(lock) {
            // Repeated release calls stop here, so audio.done and the close are sent once per
            // session.
            if (released) return
            released = true
            sessionReady = false
            pendingAudio.clear()
            socket = webSocket
            webSocket = null
        }
        // audio.done marks the end of input before the normal close with code 1000; both are sent
        // outside the lock.
        socket?.send("""{"type":"audio.done"}""")
        socket?.close(1000, "release")
        // This drops the client's idle pooled connections as well as the socket.
        client.connectionPool.evictAll()
    }

    /**
     * Called with lock held; it builds the URL from the current settings and stores the socket
     * before returning, so the next pushFrame reuses it.
     */
    private fun connect(): WebSocket {
        webSocket?.let { return it }
        val request =
                Request.Builder()
                        .url(buildUrl())
                        .addHeader("Authorization", "Bearer $apiKey")
                        .build()
        val socket =
                client.newWebSocket(
                        request,
                        object : WebSocketListener() {
                            override fun onOpen(webSocket: WebSocket, response: Response) {
                                Log.d(logTag, "websocket open: ${response.code} ${response.message}")
                            }

                            override fun onMessage(webSocket: WebSocket, text: String) {
                                handleMessage(webSocket, text)
                            }

                            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                                Log.d(logTag, "ignored binary message: ${bytes.size} bytes")
                            }

                            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                                Log.d(logTag, "websocket closing: $code $reason")
                            }

                            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                                Log.d(logTag, "websocket closed: $code $reason")
                                // Clearing the reference lets a later pushFrame reconnect.
                                detachSocket(webSocket)
                            }

                            override fun onFailure(
                                    webSocket: WebSocket,
                                    t: Throwable,
                                    response: Response?
                            ) {
                                // A failure after release is not reported; otherwise it reaches
                                // the callback as a final result with success false.
                                if (detachSocket(webSocket)) return
                                val message =
                                        "websocket failure: ${describeThrowable(t)}${describeResponse(response)}"
                                Log.e(logTag, message, t)
                                resultCallback?.invoke(false, message, true)
                            }
                        }
                )
        this.webSocket = socket
        return socket
    }

    private fun flushPendingAudio(socket: WebSocket) {
        val audio: List<ByteArray>
        synchronized(lock) {
            // A transcript.created from a replaced socket, or one arriving after release, is
            // ignored.
            if (released || socket != webSocket) return
            audio = ArrayList(pendingAudio)
            pendingAudio.clear()
            // Buffered frames are queued under the lock, each as its own copy, before newer
            // frames may be sent.
            for (buffered in audio) socket.send(buffered.copyOf().toByteString())
            // Set only after the buffered frames are queued, so direct sends from pushFrame cannot
            // overtake them.
            sessionReady = true
        }
    }

    private fun handleMessage(socket: WebSocket, text: String) {
        try {
            val json = JSONObject(text)
            val type = json.optString("type")
            Log.d(logTag, "websocket message: $type")

            // Unknown types fall through to the generic error-field check below.
            when (type) {
                "transcript.partial" -> {
                    emitTranscript(json, false)
                    return
                }
                "transcript.done" -> {
                    emitTranscript(json, true)
                    return
                }
                "transcript.created" -> {
                    flushPendingAudio(socket)
                    return
                }
                "error" -> {
                    reportError(json.optString("message", text))
                    return
                }
            }

            // Any other message carrying an error field is reported with that field's text.
            if (json.has("error")) {
                reportError(json.optString("error", text))
            }
        } catch (error: Exception) {
            // Malformed JSON is logged and dropped, never passed to the callback.
            Log.e(logTag, "parse result failed: ${error.message}")
        }
    }

    private fun emitTranscript(json: JSONObject, isFinal: Boolean) {
        val text = json.optString("text")
        // Blank transcripts are skipped; a partial marked speech_final is delivered as final.
        if (text.isBlank()) return
        val speechFinal = isFinal || json.optBoolean("speech_final", false)
        resultCallback?.invoke(true, text, speechFinal)
    }

    private fun reportError(message: String) {
        Log.e(logTag, message)
        resultCallback?.invoke(false, message, true)
    }

    private fun detachSocket(socket: WebSocket): Boolean {
        synchronized(lock) {
            // Only the current socket is cleared, so events from a replaced socket leave state
            // alone. The returned flag tells onFailure whether the session was already released.
            if (socket == webSocket) {
                webSocket = null
                sessionReady = false
                pendingAudio.clear()
            }
            return released
        }
    }

    private fun buildUrl(): String {
        val builder =
                "https://api.x.ai/v1/stt".toHttpUrl().newBuilder()
                        .addQueryParameter("encoding", "pcm")
                        .addQueryParameter("sample_rate", sampleRate.toString())
                        .addQueryParameter("channels", channels.toString())
                        .addQueryParameter("interim_results", "true")
        // For example, en-US adds language=en; a blank language adds no language parameter.
        languageNormalizer
                .normalize(language)
                .takeIf { it.isNotBlank() }
                ?.let { builder.addQueryParameter("language", it) }
        // The query is built on an https URL and the scheme is then swapped to wss.
        return builder.build().toString().replace("https://", "wss://")
    }

    private fun describeResponse(response: Response?): String =
            response?.let { " (${it.code} ${it.message})" }.orEmpty()

    private fun describeThrowable(error: Throwable): String =
            error.message ?: error.javaClass.simpleName

    private class LanguageNormalizer {
        fun normalize(language: String): String {
            // Keeps the trimmed, lowercase primary subtag; for example, " fil-PH " gives fil,
            // which the alias map turns into tl, while unmapped codes pass through.
            val primary = language.trim().substringBefore('-').lowercase()
            return languageAliases[primary] ?: primary
        }
    }

    companion object {
        private const val logTag = "GrokSpeech"
        private val languageAliases = mapOf("fil" to "tl", "in" to "id", "yue" to "zh")
        private val languageNormalizer = LanguageNormalizer()
    }
}
