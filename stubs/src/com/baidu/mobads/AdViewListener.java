// Stand-in for the ad SDK's listener interface: the ad service is not rebuilt here.
// It holds only the callbacks that LearnEnglishActivity implements.
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
	void onVideoStart();

	void onVideoFinish();

	void onVideoClickReplay();

	void onVideoClickClose();

	void onVideoClickAd();

	void onVideoError();

	void onAdSwitch();

	void onAdShow(JSONObject info);

	void onAdReady(AdView adView);

	void onAdFailed(String reason);

	void onAdClick(JSONObject info);
}
