/*
 * Feeds raw PCM audio into an Azure Speech SDK push stream and relays continuous recognition
 * results to a StreamConfig callback. The StreamPusher setters are reused: the URL holds the
 * recognition language, the bitrate holds the channel count and the frame rate holds the sample
 * rate. These must be set before prepare, which reads them to build the stream format. prepare
 * tears down any earlier session, then creates the config, push stream, audio config and
 * recognizer in that order. pushFrame writes audio only while a stream exists, and release stops
 * and closes everything.
 */
package com.lanlarex.qy.agora.helper

import android.util.Log

import com.microsoft.cognitiveservices.speech.SpeechConfig
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs
import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.microsoft.cognitiveservices.speech.audio.AudioInputStream
import com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream

import callback.StreamConfig

/**
 * AzureSpeechRecognizer 的控制器，用于将音频流传输到 Azure 语音识别服务。
 *
 * @property speechSubscriptionKey Azure 订阅密钥。
 * @property region Azure 区域，固定为 "southeastasia"。
 * @property language 语音识别的语言，默认为 "en-US"。
 * @property sampleRate 音频流的采样率，默认为 16000 Hz。
 */
class AzureSpeechRecognizer(
        private val speechSubscriptionKey: String,
) : StreamPusher {
    private val logTag = "AzureSpeech"
    private val region = "southeastasia"

    private var language = "en-US"

    private var audioStream: PushAudioInputStream? = null
    private var recognizer: SpeechRecognizer? = null
    private var speechConfig: SpeechConfig? = null
    private var audioConfig: AudioConfig? = null
    /**
     * Channel count for the PCM format, set through setBitrate and read only in prepare, so a
     * change takes effect on the next prepare.
     */
    var channels: Int = 1
        private set

    var sampleRate = 16000
        private set

    var resultCallback: StreamConfig? = null
        private set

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
        // When size is smaller than the buffer, only that prefix is written; for example, size 640
        // of a 1024-byte buffer writes a 640-byte copy. Frames pushed before prepare or after
        // release are dropped because audioStream is null.
        audioStream?.write(if (size < byteArray.size) byteArray.copyOf(size) else byteArray)
    }

    override fun getStreamId(): String {
        return language
    }

    override fun prepare() {
        // Closing any earlier session first lets prepare be called repeatedly without leaving the
        // old recognizer or stream open.
        release()
        val sConfig = SpeechConfig.fromSubscription(speechSubscriptionKey, region)
        speechConfig = sConfig
        sConfig.speechRecognitionLanguage = getStreamId()
        // The sample size is always 16 bits; with the defaults the format is 16000 Hz mono.
        audioStream = AudioInputStream.createPushStream(
            AudioStreamFormat.getWaveFormatPCM(
                sampleRate.toLong(),
                16,
                channels.toShort(),
            ),
        )

        val audioConfig = AudioConfig.fromStreamInput(audioStream)
        this.audioConfig = audioConfig
        try {
            val speechRecognizer = SpeechRecognizer(sConfig, audioConfig)

            // 注册识别中事件
            speechRecognizer.recognizing.addEventListener { _, event ->
                onRecognizing(event)
            }

            // 注册识别完成事件
            speechRecognizer.recognized.addEventListener { _, event ->
                onRecognized(event)
            }

            // recognizer is stored only after starting succeeds, so on an exception it stays null
            // while the configs and stream remain stored until release closes them.
            speechRecognizer.startContinuousRecognitionAsync()
            recognizer = speechRecognizer
        } catch (e: Exception) {
            e.printStackTrace()
            // Errors reach the callback with success false and final true.
            resultCallback?.invoke(false, e.message ?: e.toString(), true)
        }
    }

    override fun release() {
        recognizer?.let {
            try {
                // Waits for the stop to finish before closing, and logs stop failures so that
                // closing still happens.
                it.stopContinuousRecognitionAsync().get()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            it.close()
        }
        recognizer = null
        // Resources are closed in reverse order of creation and nulled, so a second release does
        // nothing.
        audioConfig?.close()
        audioConfig = null
        audioStream?.close()
        audioStream = null
        speechConfig?.close()
        speechConfig = null
    }

    companion object {
        // 识别中回调
        private fun AzureSpeechRecognizer.onRecognizing(event: SpeechRecognitionEventArgs) {
            Log.d(logTag, "xdf receive: $event")
            // Interim hypothesis for the utterance in progress, reported as not final.
            val text = event.result.text
            resultCallback?.invoke(true, text, false)
        }

        // 识别完成回调
        private fun AzureSpeechRecognizer.onRecognized(event: SpeechRecognitionEventArgs) {
            Log.d(logTag, "xdf receive: $event")
            // Text of a completed utterance, reported as final.
            val text = event.result.text
            resultCallback?.invoke(true, text, true)
        }
    }
}
