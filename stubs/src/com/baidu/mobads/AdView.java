// Stand-in for the ad SDK's banner view: the ad service is not rebuilt here.
// It shows a plain placeholder banner and reports a click on it as onAdClick.
package com.baidu.mobads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public class AdView extends TextView {

	private AdViewListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("广告");
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFFFFEB3B);
		setTextColor(0xFF212121);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdClick(new JSONObject());
				}
			}
		});
	}

	public void setListener(AdViewListener listener) {
		this.listener = listener;
	}
}
