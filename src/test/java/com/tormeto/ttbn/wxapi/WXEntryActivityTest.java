/*
 * Tests WXEntryActivity by building intents the way the WeChat SDK would deliver them, running the
 * activity under Robolectric and checking that it finishes. fromWeChat and answer build the
 * intents, finishes runs the activity, and sent reads what was logged under the "Unity" tag.
 */
package com.tormeto.ttbn.wxapi;

import static org.junit.Assert.*;

import android.app.*;
import android.content.Intent;
import android.os.Bundle;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI.Token;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.*;
import com.unity3d.player.UnityPlayer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	@Before
	public void setUp() {
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
		// Clears logs so messages from an earlier test do not show up in sent().
		ShadowLog.clear();
	}

	private static Intent fromWeChat(Bundle bundle) {
		Application app = RuntimeEnvironment.getApplication();
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.targetClassName = WXEntryActivity.class.getName();
		args.bundle = bundle;
		// Robolectric records the started intent instead of launching it, so the next line can
		// pick it up.
		MMessageActV2.send(app, args);
		return Shadows.shadowOf(app).getNextStartedActivity()
				.putExtra(Token.WX_TOKEN_KEY, Token.WX_TOKEN_VALUE_MSG);
	}

	private static Intent answer(BaseResp resp, int errCode) {
		Bundle bundle = new Bundle();
		// errCode must be set before toBundle, or the bundle carries the default code.
		resp.errCode = errCode;
		resp.toBundle(bundle);
		return fromWeChat(bundle);
	}

	private static boolean finishes(Intent intent) {
		// setup() runs create, start and resume; isFinishing() is true only if the activity called
		// finish() during them.
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing();
	}

	private static String sent() {
		return ShadowLog.getLogsForTag("Unity").toString();
	}

	@Test
	public void loginSendsTheCode() {
		SendAuth.Resp login = new SendAuth.Resp();
		login.code = "c0de";
		assertTrue(finishes(answer(login, 0)));
		// nick and id are empty because the response only set code.
		assertTrue(sent(), sent().contains(
				"GameSingleton.LoginSuccessCallback({\"nick\":\"\",\"id\":\"\",\"access\":\"c0de\"})"));
	}

	@Test
	public void shareIsReported() {
		assertTrue(finishes(answer(new SendMessageToWX.Resp(), 0)));
		assertTrue(sent(), sent().contains("GameSingleton.WXShareSuccessCallback()"));
	}

	@Test
	public void deniedToastsAndCancelledSendsNothing() {
		// -4 is WeChat's auth-denied code and -2 its user-cancel code.
		assertTrue(finishes(answer(new SendAuth.Resp(), -4)));
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertTrue(finishes(answer(new SendAuth.Resp(), -2)));
		// "[]" is an empty log list, so neither response sent anything to Unity.
		assertEquals("[]", sent());
	}

	@Test
	public void requestFinishes() {
		Bundle bundle = new Bundle();
		new LaunchFromWX.Req().toBundle(bundle);
		assertTrue(finishes(fromWeChat(bundle)));
	}

	@Test
	public void plainIntentIsIgnoredAndNewIntentIsHandled() {
		var c = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup();
		assertFalse(c.get().isFinishing());
		assertEquals("[]", sent());
		// newIntent delivers a response to the activity already running, after the plain intent
		// left it open.
		c.newIntent(answer(new SendMessageToWX.Resp(), 0));
		assertTrue(c.get().isFinishing());
		assertTrue(sent(), sent().contains("WXShareSuccessCallback"));
	}
}
