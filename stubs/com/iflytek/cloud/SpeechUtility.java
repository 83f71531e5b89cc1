/*
 * Stand-in for iFlytek's cloud speech SDK (not served by any registry): speech is handed to
 * Android's own TextToSpeech by SpeechSynthesizer, so no app id or cloud service is needed.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    /** There is no cloud service to register the "appid=..." parameters with. */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
