/*
 * Wraps one shared Android TextToSpeech engine in static methods: an init call builds the engine
 * and reports through SpeechInitCB whether the requested language can be used, speek reads text
 * aloud, and shutdown releases the engine. Init must come first, because speek does nothing while
 * no engine exists.
 */
package com.welsazo.android.learnenglishcenter.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 应用语音朗读功能
 */
public class TTSSpeech {

	/**
	 * The single engine used by every caller; null until initialized and again after shutdown.
	 */
	private static TextToSpeech mSpeech;

	/**
	 * 初始化朗读组件，只有在未初始化过的情况下才进行初始化，可重复调用
	 * @param context
	 * @param locale 根据不同的语种来阅读文字
	 */
	public static void initSpeechIfNotInit(final Context context, final Locale locale, final SpeechInitCB cb){
		if (mSpeech == null){
			initSpeechByForce(context, locale, cb);
		}
	}

	/**
	 * 强制初始化朗读组件
	 * @param context
	 * @param locale 根据不同的语种来阅读文字
	 */
	public static void initSpeechByForce(final Context context, final Locale locale, final SpeechInitCB cb){
		// Any earlier engine is released first, so only one instance is ever held.
		shutdown();
		mSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener(){
			@Override
			public void onInit(int status) {
				// Any status other than SUCCESS reports failure.
				if (status == TextToSpeech.SUCCESS){
					// The language is set inside onInit because the engine only reports readiness
					// after construction.
					int result = mSpeech.setLanguage(locale);
					if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED ){
						cb.callback(false);
					} else {
						cb.callback(true);
					}
				} else {
					cb.callback(false);
				}
			}
		});
	}

	/**
	 * 开始朗读文字
	 * @param s
	 */
	public static void speek(String s){
		if (mSpeech != null){
			try{
				// 0.8 is slower than the normal rate of 1.0; it is applied again on every call.
				mSpeech.setSpeechRate(0.8f);
				// QUEUE_FLUSH drops whatever is still being spoken or queued, so each call
				// interrupts the previous text.
				mSpeech.speak(s, TextToSpeech.QUEUE_FLUSH, null);
			}catch(Exception e){}
		}
	}

	/**
	 * 销毁
	 */
	public static void shutdown() {
		if (mSpeech != null) {
			try{
				mSpeech.shutdown();
			}catch(Exception e){}
		}
		mSpeech = null;
	}

	public interface SpeechInitCB {
		public void callback(boolean success);
	}

}
