package com.jalratro.app.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.chore.DictateClickListener
import com.jalratro.app.databinding.ActivityDictateBinding

/**
 * 语音输入：系统语音识别把话变成文字填进输入框，用户可再改；
 * 点「好了」把文字以 extra "text" 交回调用方（RESULT_OK）。
 */
class DictateActivity : AppCompatActivity() {

    /** Public because DictateClickListener reads the text field. */
    lateinit var binding: ActivityDictateBinding

    private var recognizer: SpeechRecognizer? = null

    // 拿到麦克风权限后直接开始听
    private val micPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startListening() else toast("没有麦克风权限，可以直接打字")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDictateBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnMic.setOnClickListener(DictateClickListener(this, 0))
        binding.btnDone.setOnClickListener(DictateClickListener(this, 1))
    }

    /** 开始一次语音识别；没有识别服务或没有麦克风权限时先处理那两种情况。 */
    fun startListening() {
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            toast("本机没有语音识别，可以直接打字")
            return
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            micPermission.launch(Manifest.permission.RECORD_AUDIO)
            return
        }
        // One recognizer is kept for the whole screen and released in onDestroy.
        val sr = recognizer ?: SpeechRecognizer.createSpeechRecognizer(this).also {
            it.setRecognitionListener(listener)
            recognizer = it
        }
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN")
        sr.startListening(intent)
    }

    private val listener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {
            binding.btnMic.text = "正在听…"
        }

        override fun onBeginningOfSpeech() {}

        override fun onRmsChanged(rmsdB: Float) {}

        override fun onBufferReceived(buffer: ByteArray?) {}

        override fun onEndOfSpeech() {
            binding.btnMic.text = MIC_LABEL
        }

        override fun onError(error: Int) {
            binding.btnMic.text = MIC_LABEL
            toast("没听清，再说一次或直接打字")
        }

        override fun onResults(results: Bundle?) {
            binding.btnMic.text = MIC_LABEL
            // 取最可能的那一条
            val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
            if (!text.isNullOrBlank()) {
                binding.etText.setText(text)
                binding.etText.setSelection(binding.etText.text.length)
            }
        }

        override fun onPartialResults(partialResults: Bundle?) {}

        override fun onEvent(eventType: Int, params: Bundle?) {}
    }

    override fun onDestroy() {
        recognizer?.destroy()
        recognizer = null
        super.onDestroy()
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    private companion object {
        const val MIC_LABEL = "🎤 点一下开始说"
    }
}
