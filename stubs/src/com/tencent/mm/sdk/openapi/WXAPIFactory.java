/*
 * Stand-in for the WeChat SDK's WXAPIFactory. WeChat is a host app that isn't here, so the API it
 * makes only logs what would be handed to WeChat (the scene, the page's URL and title) and answers.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * checkSignature is ignored in this stub; the real SDK uses it to check WeChat's signature.
	 */
	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredId;

			@Override
			public boolean registerApp(String id) {
				registeredId = id;
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				WXWebpageObject page = (WXWebpageObject) req.message.mediaObject;
				Log.i("WXAPI", registeredId + " sendReq scene=" + req.scene + " url=" + page.webpageUrl
						+ " title=" + req.message.title);
				return registeredId != null;
			}
		};
	}
}
