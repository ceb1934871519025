/*
 * Checks what a registered user's app does when it receives the boot-completed broadcast. With
 * qzStartupAutoRun set to false, the process is killed and no service starts. With the preference
 * unset, the main service is started. A shared helper sets up the user, sends the broadcast,
 * checks the boot flag and runs the post-create task.
 */
package com.bellavia.weibocall.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.service.WeiboCallMainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** S2: the app started by the system's boot broadcast. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {
	@After
	public void tearDown() {
		// Resets the static boot flag that the broadcast sets, so the flag does not carry over
		// into later tests in the same JVM.
		UCPhoneApp.isFromBootReceiver = false;
	}

	private WeiboCallApp bootRegisteredUser(Boolean autoRun) {
		WeiboCallApp app = TestSupport.app();
		TestSupport.idleFor(0);
		app.getAccountMgr().getDefaultSharedPreferences().edit().putString("qzId", "1000001").commit();
		// Null leaves the preference unset, so the app's own default decides.
		if (autoRun != null) {
			app.getAccountMgr().getDefaultSharedPreferences().edit().putBoolean("qzStartupAutoRun", autoRun).commit();
		}
		// Drops the services started during setup, so the tests see only what the boot path
		// starts.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.idleFor(0);
		assertTrue(UCPhoneApp.isFromBootReceiver);
		app.doPostAppCreatedTask();
		return app;
	}

	@Test
	public void bootWithAutoRunOffEndsTheProcess() {
		WeiboCallApp app = bootRegisteredUser(false);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void bootWithAutoRunByDefaultStartsTheMainService() {
		WeiboCallApp app = bootRegisteredUser(null);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(WeiboCallMainService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
