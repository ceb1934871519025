package com.bellavia.uc.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.bellavia.softphone.service.SipService;
import com.bellavia.uc.entity.TalkMessage;
import com.bellavia.uc.entity.TalkSession;
import com.bellavia.uc.extension.Meeting;
import com.bellavia.util.DateTimeUtil;
import com.bellavia.util.FileUtil;
import com.bellavia.weibocall.SmsRecorder;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatClientTest {

	/** T10 and M9: after the chat login start_up reports the versions and the last system-message id; an sms_msg push sends that SMS. */
	@Test
	public void startUpReportAndServerSmsRequest() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13916000001");
		app.getAccountMgr().setQzSysMsgId(5);
		TestSupport.startMainService();
		TestSupport.waitFor("start_up sent", () -> startUp(server, me) != null);
		Map<String, String> startUp = startUp(server, me);
		assertEquals("5", startUp.get("sid"));
		assertEquals("{\"app\":\"2.1.20\",\"qphone\":\"" + SipService.QPHONE_VERSION + "\"}", startUp.get("v"));
		assertEquals(app.getAccountMgr().getDeviceId(), startUp.get("di"));

		SmsRecorder.sent.clear();
		server.pushSmsMsg(me, "13800000000", "please call back");
		TestSupport.waitFor("the SMS sent", () -> !SmsRecorder.sent.isEmpty());
		assertEquals("13800000000\tplease call back\n", SmsRecorder.sentText());
	}

	/** T10: when another device has taken the account, start_up answers 40106 and this device logs out. */
	@Test
	public void startUpRejectedForAnotherDeviceLogsOut() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		TestSupport.signIn("13916000011");
		HttpMgr http = app.getHttpMgr();
		http.getCode("13916000011", "another-device", "86");
		List<String[]> outbox = server.smsOutbox();
		String text = outbox.get(outbox.size() - 1)[1];
		String code = text.substring(text.length() - 4);
		assertEquals("success", http.verifyAndBind("", "", "13916000011", "another-device", code).getMsgType());

		TestSupport.startMainService();
		TestSupport.waitFor("logged out", () -> app.getAccountMgr().getDefaultSharedPreferences().getString("qzId", "").isEmpty());
	}

	/** C10: a conference request to cm@ is answered with each member's status, handed to onReceiveMeetingResult. */
	@Test
	public void conferenceResultReachesChatClient() throws Exception {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13916000021");
		String bob = server.registerAccount("13916000022");
		String carl = server.registerAccount("13916000023");
		TestSupport.startMainService();
		TestSupport.waitFor("signed in to the chat server", () -> server.isOnline(me));
		List<String> bobGot = Collections.synchronizedList(new ArrayList<String>());
		XMPPConnection bobConn = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.xmppPort()));
		bobConn.connect();
		bobConn.addPacketListener(p -> bobGot.add(((Message) p).getBody()), new PacketTypeFilter(Message.class));
		bobConn.login(bob, server.account(bob)[1], "other");
		bobConn.sendPacket(new Presence(Presence.Type.available, false, ""));
		FileUtil.FILE_LOG_LEVEL = 2; // ChatClient only logs the result
		try {
			Meeting meeting = new Meeting();
			meeting.addMember(new Meeting.Member(bob));
			meeting.addMember(new Meeting.Member(carl));
			app.getChatClient().xmppUser.sendIQ(meeting);
			String expected = "onReceiveMeetingResult() :: " + bob + "@127.0.0.1=online " + carl + "@127.0.0.1=offline";
			TestSupport.waitFor("the result", () -> ShadowLog.getLogsForTag("ChatClient").stream()
					.anyMatch(l -> l.msg.equals(expected)));
			TestSupport.waitFor("Bob is called", () -> bobGot.stream().anyMatch(b -> b.contains("call_data")));
		} finally {
			bobConn.disconnect();
		}
	}

	/**
	 * M7: a file message is kept in its session and its upload starts with the token request, which goes to the
	 * fixed host files.example (HttpMgr.getUploadToken), not to the configured servers: it fails there, so the
	 * file is neither uploaded nor sent.
	 */
	@Test
	public void fileMessageStopsAtTheFixedFileServiceHost() throws Exception {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		TestSupport.signIn("13916000031");
		MessageMgr mgr = app.getMessageMgr();
		mgr.initDAO("");
		mgr.init();
		TestSupport.waitFor("sessions loaded", mgr::isIfinitMsg);
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		FileUtil.FILE_LOG_LEVEL = 2;

		TalkMessage m = new TalkMessage();
		m.setUid("file-1");
		m.setSessionUid("10099");
		m.setContent("a photo");
		m.setIsRead(true);
		m.setType("2");
		m.setMsgDirect(TalkMessage.MESSAGE_SEND);
		m.setTime(DateTimeUtil.getCurrentTime());
		m.setFileMode("image");
		m.setFileName("photo.jpg");
		m.setFileThumb(photo.getPath());
		mgr.addMsg(m);
		AtomicBoolean drained = new AtomicBoolean();
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				drained.set(true); // runs after the upload task on the serial executor
				return null;
			}
		}.execute();
		TestSupport.waitFor("the upload task done", drained::get);

		TalkSession session = mgr.getSessionList().get(0);
		assertEquals("10099", session.getUid());
		assertEquals(0, session.getMessageList().get(0).getMessageStatus());
		assertTrue(ShadowLog.getLogsForTag("HttpUtil").stream()
				.anyMatch(l -> l.msg.startsWith("HTTP_URL = http://files.example/lq2/api/file/get_upload_token")));
		assertTrue(server.calls("/lq2/api/file/get_upload_token").isEmpty());
		assertTrue(server.calls("/lq2/api/file/upload").isEmpty());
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
