// Stand-in for the Baidu TTS wrapper: no sound; each utterance reports start and finish in turn on the main thread.
package com.baidu.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.tts.listener.MessageListener;

import java.util.ArrayDeque;
import java.util.List;

public class BaiduTTS {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Utterance ids not yet finished, spoken one per main-loop turn unless paused. */
    private static final ArrayDeque<String> PENDING = new ArrayDeque<>();
    private static MessageListener listener = new MessageListener();
    private static boolean paused;

    private static final Runnable NEXT = new Runnable() {
        @Override
        public void run() {
            String id = paused ? null : PENDING.poll();
            if (id == null) return;
            listener.onSpeechStart(id);
            listener.onSpeechFinish(id);
            if (!PENDING.isEmpty()) MAIN.post(this);
        }
    };

    public static void init(Context context, String appId, String apiKey, String secretKey, MessageListener messageListener) {
        listener = messageListener;
    }

    /** Utterance id "0". */
    public static void speak(String text) {
        stop();
        PENDING.add("0");
        MAIN.post(NEXT);
    }

    /** Utterance ids "0", "1", ... in list order. */
    public static void batchSpeak(List<String> texts) {
        stop();
        for (int i = 0; i < texts.size(); i++) PENDING.add(String.valueOf(i));
        MAIN.post(NEXT);
    }

    public static void pause() {
        paused = true;
        MAIN.removeCallbacks(NEXT);
    }

    public static void resume() {
        paused = false;
        if (!PENDING.isEmpty()) MAIN.post(NEXT);
    }

    public static void stop() {
        paused = false;
        PENDING.clear();
        MAIN.removeCallbacks(NEXT);
    }
}
