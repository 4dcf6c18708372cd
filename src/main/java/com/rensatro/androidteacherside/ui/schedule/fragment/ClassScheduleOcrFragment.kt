/*
 * Shows one course-schedule picture with editable explanatory text, runs OCR on a local picture
 * and reads the text aloud by TTS. When the fragment first becomes visible, it takes its bean from
 * the host activity's list by index. If the picture is an unrecognised local file, recognize feeds
 * OCR text into upload, which fills the text box and swaps bean.url for the uploaded URL. Edits
 * write straight back into the bean. The voice button moves playState between idle, playing and
 * paused, and rxBus finish events bring it back to idle.
 */
package com.rensatro.androidteacherside.ui.schedule.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.baidu.ocr.BaiduOcr
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.GeneralResult
import com.baidu.tts.BaiduTTS
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.event.ClassScheduleOcrEvent
import com.rensatro.androidteacherside.model.CoursePictureBean
import com.rensatro.androidteacherside.ui.schedule.ClassScheduleOcrActivity
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.qiniu.QiniuUploadHelper
import com.rensatro.wd.library.ui.base.BaseFragment
import com.rensatro.wd.library.ui.dialog.CommonProgressDialog
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.isBlank
import com.rensatro.wd.library.util.load
import com.rensatro.wd.library.util.previewPhotos
import com.rensatro.wd.library.util.setOnTextChangedListener
import com.luck.picture.lib.entity.LocalMedia

import io.reactivex.disposables.CompositeDisposable

import java.io.UnsupportedEncodingException

class ClassScheduleOcrFragment : BaseFragment() {

    override val contentLayout: Int = R.layout.fragment_class_schedule_ocr

    private val scroll: ScrollView by bindView(R.id.scroll)
    private val image: ImageView by bindView(R.id.image)
    private val voice: ImageView by bindView(R.id.voice)
    private val layout: View by bindView(R.id.content_layout)        // 讲解内容布局
    private val hint: TextView by bindView(R.id.content_hint)       // 讲解内容提示
    private val content: EditText by bindView(R.id.content)         // 讲解内容
    private val empty: View by bindView(R.id.empty)                 // 暂无讲解内容

    /**
     * Picks this fragment's entry in the activity list; the host must be ClassScheduleOcrActivity
     * and its list must hold index + 1 items when bean is first read.
     */
    private val index by lazy { arguments?.getInt("index") ?: 0 }
    private val show by lazy { arguments?.getBoolean("show") ?: false }
    private val bean: CoursePictureBean by lazy { (activity as ClassScheduleOcrActivity).getBeanList()[index] }
    private val disposable = CompositeDisposable()

    companion object {
        fun getInstance(index: Int, show: Boolean = false): ClassScheduleOcrFragment {
            val bundle = Bundle()
            bundle.putInt("index", index)
            bundle.putBoolean("show", show)

            val fragment = ClassScheduleOcrFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Only 0, 1 and 2 are used; playText, resumePlayback, pausePlayback and stopPlayback set this
     * value and also swap the voice icon.
     */
    private var playState: Int = 0              // TTS-0-未开始，1-播放中，2-暂停
    /**
     * Number of utterances playText queued; the rxBus handler compares the count of finished ids
     * against this to detect the end of playback.
     */
    private var playContentSize: Int = 0        // TTS-内容总数
    private var finishPlay: ArrayList<String> = arrayListOf()       // TTS-播放完毕

    override fun onFragmentFirstVisible() {
        image.load(bean.url)
        content.setText(bean.content)

        scroll.smoothScrollBy(0, 0)
        // Read-only mode needs both the show flag and a non-blank name; otherwise the text stays
        // editable and the hint keeps its layout default.
        if (show) {
            if (!bean.name.isNullOrBlank()) {
                layout.visibility = View.VISIBLE
                hint.text = bean.name
                content.isEnabled = false
                if (bean.content.isNullOrBlank()) {
                    empty.visibility = View.VISIBLE
                }
            }
        }

        // Runs OCR only for a local path with no text yet; after upload the URL starts with http
        // and any edit sets isRecognize, so recognition does not repeat.
        if (!bean.isRecognize && bean.content.isNullOrBlank() && !bean.url.startsWith("http")) {
            recognize(bean.url)
        }

        image.setOnClickListener {
            val localMedia = LocalMedia()
            localMedia.compressPath = "${bean.url}"
            localMedia.path = bean.url
            previewPhotos(0, listOf(localMedia))
        }

        voice.setOnClickListener {
            if (!content.isBlank()) {
                when (playState) {
                    0 -> playText(content.text.toString())
                    1 -> pausePlayback()  // 暂停
                    2 -> resumePlayback()  // 恢复播放
                }
            } else {
                showToast("当前无内容")
            }
        }

        // Registered after the initial setText, so loading the bean does not mark it recognised,
        // but the OCR text set in upload does.
        content.setOnTextChangedListener { s, _, _, _ ->
            bean.content = s.toString()
            bean.isRecognize = true
        }

        // Every page registers for the same event, so only the page the user sees counts finished
        // ids. With three queued chunks, the third event resets the state and icon.
        disposable.add(Common.rxBus.register(ClassScheduleOcrEvent::class.java) {
            if (userVisibleHint) {
                finishPlay.add(it.utteranceId)
                if (finishPlay.size == playContentSize) {
                    playState = 0
                    finishPlay.clear()
                    voice.setImageResource(R.mipmap.class_schedule_ocr_voice)
                }
            }
        })
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        if (!isVisible) {
            // Leaving the page halts speech and resets to idle, so returning starts from the
            // beginning; finishPlay is emptied by the next playText.
            stopPlayback()
        }
    }

    private fun recognize(path: String) {
        CommonProgressDialog.show(context!!, 0L, "正在识别...")
        // Each OCR line is followed by a newline, so lines "A" and "B" give "A\nB\n". The text
        // reaches the screen only after upload succeeds; on error the dialog is closed here.
        BaiduOcr.recognizeAccurateBasic(path) { result: GeneralResult?, error: OCRError? ->
            if (null != result) {
                val sb = StringBuffer()
                for (word in result.wordList) {
                    sb.append(word.words)
                    sb.append("\n")
                }
                upload(sb)
                Common.log.e(result.jsonRes)
            }
            if (null != error) {
                CommonProgressDialog.loadingDismiss(context)
                showToast("${error.toString()}")
            }
        }
    }

    private fun upload(sb: CharSequence) {
        // The progress dialog opened in recognize is dismissed only on the success callback shown.
        QiniuUploadHelper.uploadFile(bean.url, object : QiniuUploadHelper.IUploadCallBack {
            override fun onUploadSucceed(imageUrl: String) {
                CommonProgressDialog.loadingDismiss(context)
                content.setText(sb)
                bean.url = imageUrl
            }
        })
    }

    private val max = 512

    // 播放文字
    private fun playText(str: String) {
        playState = 1
        finishPlay.clear()
        // Text of 1200 chars: the loop cuts 512, leaving 688, then cuts 512 more, leaving 176,
        // which is added last. That gives three chunks and playContentSize 3. Exactly 512 chars
        // takes this branch but skips the loop, so it yields a one-item batch.
        if (getWordCount(str) >= max) {
            // 超长文本按 max 分段批量播放
            var content = str
            val list: ArrayList<String> = ArrayList()
            while (getWordCount(content) > max) {
                val substring: String = bSubString(content, 0, max)
                list.add(substring)
                content = content.replaceFirst(substring, "")
            }
            if (content.isNotBlank()) {
                list.add(content)
            }
            playContentSize = list.size
            BaiduTTS.batchSpeak(list)
        } else {
            playContentSize = 1
            BaiduTTS.speak(str)
        }
        voice.setImageResource(R.mipmap.class_schedule_ocr_voice_pause)
    }

    // 恢复播放
    private fun resumePlayback() {
        playState = 1
        BaiduTTS.resume()
        voice.setImageResource(R.mipmap.class_schedule_ocr_voice_pause)
    }

    // 暂停播放
    private fun pausePlayback() {
        playState = 2
        BaiduTTS.pause()
        voice.setImageResource(R.mipmap.class_schedule_ocr_voice)
    }

    // 停止播放
    private fun stopPlayback() {
        playState = 0
        BaiduTTS.stop()
        voice.setImageResource(R.mipmap.class_schedule_ocr_voice)
    }

    // 获取字符串的长度
    private fun getWordCount(s: String): Int {
        // Counts UTF-16 chars, not bytes or words.
        return s.length
    }

    // 截取字符串
    @Throws(UnsupportedEncodingException::class)
    fun bSubString(str: String, begin: Int, length: Int): String {
        var result: String = str
        // Cuts only when begin + length is strictly below the length. A 600-char string with begin
        // 0 and length 512 gives its first 512 chars, while a 512-char string is returned whole.
        if (begin < str.length && begin + length < str.length) {
            result = str.substring(begin, length + begin)
        }
        return result
    }

    override fun onDestroy() {
        // Drops the rxBus subscription so finish events no longer reach this fragment's views.
        disposable.clear()
        super.onDestroy()
    }

}
