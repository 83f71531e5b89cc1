/*
 * Gives each subclass activity a speech synthesizer in mTts. onCreate registers the speech
 * utility, creates the synthesizer, and then calls setParam to apply the cloud engine, the voice
 * and the speed, pitch, volume and stream type.
 */
package com.zalvevia.qrcodecheck.base;

import android.app.Activity;
import android.os.Bundle;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;

/**
 *  BaseActivity
 */
public class BaseActivity extends Activity {


    // 语音合成对象
    protected SpeechSynthesizer mTts;
    // 默认发音人
    private String voicer = "xiaoyan";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化合成对象
        SpeechUtility.createUtility(this,"appid=YOUR_APP_ID");
        mTts = SpeechSynthesizer.createSynthesizer(this, null);
        // This must come after createSynthesizer, because setParam calls methods on mTts and would
        // fail if mTts were still null.
        setParam(); // 设置参数
    }

    private void setParam() {

        mTts.setParameter("engine_type", "cloud");
        // 根据合成引擎设置相应参数
            // 设置在线合成发音人
            mTts.setParameter("voice_name",voicer);
            //设置合成语速
            mTts.setParameter("speed",  "50");
            //设置合成音调
            mTts.setParameter("pitch", "50");
            //设置合成音量
            mTts.setParameter("volume",  "100");

        //设置播放器音频流类型
        mTts.setParameter("stream_type",  "1");
    }
}
