/*
 * Checks the client log option. The server's level and end date set the SIP and file log levels,
 * and while the option is in force a full log file is zipped, uploaded and deleted. FileUtil keeps
 * its counter and end date in static fields that are read once per process, so each test clears
 * them first. The option lives on the shared stub server, and every test that sets it clears it in
 * finally so later tests see no option.
 */
package com.bellavia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Environment;

import com.bellavia.softphone.constant.ConstantSoftphone;
import com.bellavia.uc.manager.ChatClient;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;
import com.bellavia.weibocall.ui.SlashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RemoteLogTest {

	@Before
	public void freshProcess() {
		// FileUtil reads the stored counter and end date once per process
		ReflectionHelpers.setStaticField(FileUtil.class, "logDataTime", -1L);
		ReflectionHelpers.setStaticField(FileUtil.class, "logEffectDate", -1L);
		// Clears an upload flag that an earlier test may have left set; the first test waits for
		// it to become false again.
		FileUtil.isfileUploading = false;
	}

	/** T9: the start asks for the log option; until its end date a full log is zipped, uploaded and removed. */
	@Test
	public void fullLogIsZippedAndUploaded() throws IOException {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		String qzId = TestSupport.signIn("13800001210");
		// An end date of tomorrow, so the option is in force.
		TestSupport.server().setClientLogOption("debug", LocalDate.now().plusDays(1).toString());
		try {
			// Starting the splash activity is what asks the server for the option.
			Robolectric.buildActivity(SlashActivity.class).setup();
			// With level debug, the file level becomes 2 and the SIP level becomes 4.
			TestSupport.waitFor("the log levels", () -> FileUtil.FILE_LOG_LEVEL == 2);
			assertEquals("4", ConstantSoftphone.SIP_LOG_LEVEL);

			int uploads = TestSupport.server().calls("/api/logservice/report_bin_log").size();
			// The directory the test expects the app to log to: external storage when it is
			// mounted, otherwise the app's files dir.
			File dir = new File(Environment.getExternalStorageState().equals("mounted")
					? Environment.getExternalStorageDirectory() + "/bellavia-net/weibocall/" : app.getFilesDir() + "/");
			FileUtil.addLog("first line", "DEBUG", ChatClient.class, "test", null);
			File log = new File(dir, "weibocall_logs.txt");
			// Zero padding appended straight to the file pushes it past 1 MiB, so the next addLog
			// finds the file full and the log starts over smaller.
			FileOutputStream out = new FileOutputStream(log, true);
			out.write(new byte[1024 * 1024]);
			out.close();
			FileUtil.addLog("the line that fills it", "DEBUG", ChatClient.class, "test", null);
			assertTrue(log.length() < 1024 * 1024);

			TestSupport.waitFor("the upload", () -> TestSupport.server().calls("/api/logservice/report_bin_log").size() == uploads + 1);
			List<Map<String, String>> sent = TestSupport.server().calls("/api/logservice/report_bin_log");
			Map<String, String> last = sent.get(sent.size() - 1);
			// The upload is named after the qzId and the zip logs_0, and it is sent as a system
			// log.
			assertEquals(qzId + "_logs_0", last.get("device_id"));
			assertEquals("system", last.get("log_type"));
			// the zip as written: it ends with its comment
			List<byte[]> logs = TestSupport.server().binLogs();
			byte[] zip = logs.get(logs.size() - 1);
			assertEquals("logs", new String(zip, zip.length - 4, 4, StandardCharsets.US_ASCII));
			TestSupport.waitFor("the zip removed", () -> !new File(dir, "logs_0.zip").exists() && !FileUtil.isfileUploading);
			// One upload leaves the stored counter at 1.
			assertEquals(1, app.getAccountMgr().getDefaultSharedPreferences().getLong("logDataTime", 0));
		} finally {
			TestSupport.server().setClientLogOption(null, null);
		}
	}

	/** A file's MD5 keeps its leading zero digit: 32 hex digits. */
	@Test
	public void md5KeepsLeadingZeros() throws IOException {
		// The file name and its content are the same string; the expected digest begins with a 0
		// hex digit, so a shortened result would fail.
		File file = new File(TestSupport.app().getCacheDir(), "log 11");
		FileOutputStream out = new FileOutputStream(file);
		out.write("log 11".getBytes(StandardCharsets.US_ASCII));
		out.close();
		assertEquals("018c224f080983f1d1051d6c782c26fa", FileUtil.getFileMD5(file));
	}

	/** Each level maps to its SIP and file level; a past end date or no option turns logging back off. */
	@Test
	public void levelsAndEndDate() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		SharedPreferences prefs = app.getAccountMgr().getDefaultSharedPreferences();
		String tomorrow = LocalDate.now().plusDays(1).toString();
		// Each row gives the level, the end date, the expected SIP level and the expected file
		// level. The last row's past end date turns logging off just as level none does, so both
		// expect 1.
		String[][] cases = { { "fatal", tomorrow, "5", "5" }, { "error", tomorrow, "4", "4" }, { "info", tomorrow, "4", "3" },
				{ "none", tomorrow, "1", "1" }, { "debug", LocalDate.now().minusDays(1).toString(), "1", "1" } };
		try {
			for (String[] c : cases) {
				// Resets the stored end date and the file level before each case; a FILE_LOG_LEVEL
				// of 0 lets the wait below see when the reply has been applied.
				prefs.edit().putLong("logEffectDate", -5).commit();
				FileUtil.FILE_LOG_LEVEL = 0;
				TestSupport.server().setClientLogOption(c[0], c[1]);
				app.getAccountMgr().getClientLogOptionInfo("13800001211");
				TestSupport.waitFor(c[0], () -> FileUtil.FILE_LOG_LEVEL != 0);
				assertEquals(c[0], c[2], ConstantSoftphone.SIP_LOG_LEVEL);
				assertEquals(c[0], Integer.parseInt(c[3]), FileUtil.FILE_LOG_LEVEL);
			}
			TestSupport.server().setClientLogOption(null, null);
			app.getAccountMgr().getClientLogOptionInfo("13800001211");
			// With no option, the stored end date becomes 0; -5 is only the default returned when
			// the key is missing.
			TestSupport.waitFor("no option", () -> prefs.getLong("logEffectDate", -5) == 0);
		} finally {
			TestSupport.server().setClientLogOption(null, null);
		}
	}
}
