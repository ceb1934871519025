package com.bellavia.uc.manager;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;

import com.bellavia.softphone.service.SipService;
import com.bellavia.uc.module.chatclient.XMPPUser;
import com.bellavia.util.FileUtil;
import com.bellavia.weibocall.SmsRecorder;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatClientTest {

	/** T10 and M9: after the chat login (its first pass) start_up reports the versions and the last system-message id; an sms_msg push sends that SMS. */
	@Test
	public void startUpReportAndServerSmsRequest() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13916000001");
		app.getAccountMgr().setQzSysMsgId(5);
		int logLevel = FileUtil.FILE_LOG_LEVEL;
		FileUtil.FILE_LOG_LEVEL = 2; // the chat login's passes are logged
		try {
			TestSupport.startMainService();
			TestSupport.waitFor("start_up sent", () -> startUp(server, me) != null);
			// the login's first pass counts: the retry loop makes no second one
			assertEquals(1, ShadowLog.getLogsForTag(XMPPUser.TAG).stream().filter(l -> l.msg.contains("attempts = ")).count());
		} finally {
			FileUtil.FILE_LOG_LEVEL = logLevel;
		}
		Map<String, String> startUp = startUp(server, me);
		assertEquals("5", startUp.get("sid"));
		assertEquals("{\"app\":\"2.1.20\",\"qphone\":\"" + SipService.QPHONE_VERSION + "\"}", startUp.get("v"));
		assertEquals(app.getAccountMgr().getDeviceId(), startUp.get("di"));

		SmsRecorder.sent.clear();
		server.pushSmsMsg(me, "13800000000", "please call back");
		TestSupport.waitFor("the SMS sent", () -> !SmsRecorder.sent.isEmpty());
		assertEquals("13800000000\tplease call back\n", SmsRecorder.sentText());
	}

	/** Stopping the chat client while its login waits to retry leaves the next login free to start. */
	@Test
	public void loginAfterAStoppedRetry() throws InterruptedException {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13916000011");
		app.getChatClient().connectChatServer(); // its first pass waits 5 s
		app.getChatClient().disconnect();
		CountDownLatch ended = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
		ended.await(20, TimeUnit.SECONDS);
		TestSupport.idleFor(0);
		app.getChatClient().connectChatServer();
		TestSupport.waitFor("signed in to the chat server", () -> server.isOnline(me));
	}

	private static Map<String, String> startUp(StubServer server, String qzId) {
		for (Map<String, String> call : server.calls("/api2/account/start_up")) {
			if (qzId.equals(call.get("q"))) {
				return call;
			}
		}
		return null;
	}

}
