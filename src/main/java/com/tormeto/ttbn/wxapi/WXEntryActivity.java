/*
 * Handles callbacks from the WeChat SDK and relays the results to Unity. WeChat launches this
 * activity with an intent, which handleIntent routes to onReq or onResp. A successful login sends
 * the auth code to the GameSingleton object as JSON. A successful share sends a share callback,
 * and a denied login shows a toast.
 */
package com.tormeto.ttbn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class WXEntryActivity extends  Activity implements IWXAPIEventHandler {
	/**
	 * Read once when the class loads.
	 */
	private static Activity mActivity = UnityPlayer.currentActivity;
	private IWXAPI mWxApi;

	private final String Tag = "WXEntryActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// Dispatches the launching intent synchronously to onReq or onResp on this handler.
		mWxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Needed when the existing instance is reused, since onCreate does not run again.
		mWxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		finish();
	}

	// 微信终端返回的信息，如SendAuth.Resp，返回SendAuth.Resp.ErrCode
	@Override
	public void onResp(BaseResp baseResp) {
		// The SDK codes are 0 for success, -2 for user cancel and -4 for auth denied.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Log.e(Tag, "-----code:ok");
			if (baseResp instanceof SendAuth.Resp) {
				SendAuth.Resp resp = (SendAuth.Resp) baseResp;
				getAccessToken(resp.code);
				Log.e(Tag, "-----code received");
			} else if(baseResp instanceof SendMessageToWX.Resp){
				UnityPlayer.UnitySendMessage("GameSingleton",
						"WXShareSuccessCallback", "");
			}
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL: {
			if (baseResp instanceof SendAuth.Resp) {
			}
			finish();
		}
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED: {
			if (baseResp instanceof SendAuth.Resp) {
			}
			Log.e(Tag, "-----授权失败:");
			Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
			finish();
		}
			break;
		default:
			finish();
			break;
		}
	}

	public void getAccessToken(String code) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("nick", "");
			jsonObj.put("id", "");
			// The raw auth code goes under "access", while nick and id stay empty strings.
			jsonObj.put("access", code);
			UnityPlayer.UnitySendMessage("GameSingleton",
					"LoginSuccessCallback", jsonObj.toString());
		} catch (Exception e) {
			// If building the JSON fails, only a log line is printed and Unity receives no login
			// callback.
			System.out.println(e.toString());
		}
	}
}
