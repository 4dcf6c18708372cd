// Stand-in for the Baidu TTS wrapper's MessageListener: override the events wanted.
package com.baidu.tts.listener;

public class MessageListener {
    public void onSpeechStart(String utteranceId) {
    }

    public void onSpeechFinish(String utteranceId) {
    }
}
