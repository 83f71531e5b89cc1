/*
 * Stand-in for iFlytek's cloud speech synthesizer: it speaks through Android's TextToSpeech.
 * Speed and pitch (50 is normal) are applied; the other parameters are kept as given.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private static final float NORMAL = 50f;

    private final TextToSpeech mTextToSpeech;
    private final Map<String, String> mParameters = new HashMap<String, String>();

    private SpeechSynthesizer(Context context) {
        mTextToSpeech = new TextToSpeech(context, null);
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context);
    }

    public boolean setParameter(String key, String value) {
        mParameters.put(key, value);
        if ("speed".equals(key)) {
            mTextToSpeech.setSpeechRate(Integer.parseInt(value) / NORMAL);
        } else if ("pitch".equals(key)) {
            mTextToSpeech.setPitch(Integer.parseInt(value) / NORMAL);
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        return mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
    }
}
