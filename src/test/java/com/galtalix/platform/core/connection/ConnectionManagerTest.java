/*
 * Checks ConnectionManager end to end through ExampleActivity under Robolectric. Each test writes
 * connection codes into the manifest meta-data, builds the Activity so that onCreate runs
 * buildConnection, then drives lifecycle or game calls. The recording classes append to the shared
 * calls list, so a test checks both which connections got a call and in what order. The @Before
 * step resets ConnectionManager's static lists, because they outlive each Activity.
 */
package com.galtalix.platform.core.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galtalix.platform.core.pay.PayInfo;
import com.galtalix.platform.core.user.RoleInfo;
import com.galtalix.platform.core.user.UserSession;
import com.galtalix.platform.example.ExampleActivity;
import com.galtalix.platform.google.GoogleConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

	/** What every Recording connection received, as "id method" ("stat method" for statistics). */
	static final List<String> calls = new ArrayList<String>();

	/**
	 * Passes init at once and records each forwarded call as "id method", so the order of ids in
	 * calls shows the order in which ConnectionManager visits its connections.
	 */
	public static class RecordingConnection extends PlatformConnection {
		@Override
		public void init(Activity activity, ConnInitCallback cb) {
			cb.onSuccess();
		}

		@Override
		public void bind(Activity activity) {
		}

		@Override
		public void pay(Activity activity, PayInfo payInfo) {
		}

		@Override
		public void onStart(Activity activity) {
			calls.add(getId() + " onStart");
		}

		@Override
		public void onStop(Activity activity) {
			calls.add(getId() + " onStop");
		}

		@Override
		public void onNewIntent(Intent intent) {
			calls.add(getId() + " onNewIntent");
		}

		@Override
		public void onSaveInstanceState(Activity activity, Bundle outState) {
			calls.add(getId() + " onSaveInstanceState");
		}

		@Override
		public void onConfigurationChanged(Activity activity, Configuration newConfig) {
			calls.add(getId() + " onConfigurationChanged");
		}

		@Override
		public void onRoleInfoLoaded(RoleInfo roleInfo) {
			calls.add(getId() + " onRoleInfoLoaded");
		}

		@Override
		public void trackEvent(Activity activity, String eventId, String eventName) {
			calls.add(getId() + " trackEvent " + eventId + " " + eventName);
		}

		@Override
		public void trackEnterZone(Activity activity, String zoneId, int zoneLevel, boolean isMatch) {
			calls.add(getId() + " trackEnterZone " + zoneId + " " + zoneLevel + " " + isMatch);
		}

		@Override
		public void trackDownloadComplete(Activity activity) {
			calls.add(getId() + " trackDownloadComplete");
		}
	}

	/**
	 * Fails init with "no network", which initErrorsStopTheChain expects at the end of the
	 * reported message.
	 */
	public static class FailingConnection extends RecordingConnection {
		@Override
		public void init(Activity activity, ConnInitCallback cb) {
			cb.onError("no network");
		}
	}

	/**
	 * Records its calls as "stat" with no id, because StatisticsConnection has no id.
	 */
	public static class RecordingStatistics extends StatisticsConnection {
		@Override
		public void init(Activity activity, ConnInitListener listener) {
			listener.onSuccess();
		}

		@Override
		public void onStart(Activity activity) {
			calls.add("stat onStart");
		}

		@Override
		public void onStop(Activity activity) {
			calls.add("stat onStop");
		}

		@Override
		public void onNewIntent(Intent intent) {
			calls.add("stat onNewIntent");
		}

		@Override
		public void onRoleInfoLoaded(RoleInfo roleInfo) {
			calls.add("stat onRoleInfoLoaded");
		}

		@Override
		public void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType, double virtualCurrencyAmount) {
			calls.add("stat onChargeRequest " + orderId + " " + iapId + " " + currencyAmount + " " + currencyType + " " + virtualCurrencyAmount);
		}

		@Override
		public void onChargeSuccess(String orderId, String iapId, double currencyAmount, String currencyType, double virtualCurrencyAmount) {
			calls.add("stat onChargeSuccess " + orderId);
		}

		@Override
		public void setUserId(String uid) {
			calls.add("stat setUserId " + uid);
		}

		@Override
		public void logEvent(Activity activity, String eventId, String eventName) {
			calls.add("stat logEvent " + eventId + " " + eventName);
		}

		@Override
		public void trackEnterZone(Activity activity, String zoneId, int zoneLevel, boolean isMatch) {
			calls.add("stat trackEnterZone " + zoneId + " " + zoneLevel + " " + isMatch);
		}

		@Override
		public void trackDownloadComplete(Activity activity) {
			calls.add("stat trackDownloadComplete");
		}
	}

	/**
	 * ConnectionManager's lists are static and survive between tests; without this reset,
	 * connections from an earlier test would also receive calls and break the expected lists.
	 */
	@Before
	public void clearConnections() {
		ConnectionManager.mAccountConnection = null;
		ConnectionManager.mAccountConnectionList.clear();
		ConnectionManager.mPayConnectionList.clear();
		ConnectionManager.mStatisticsConnectionList.clear();
		calls.clear();
	}

	/** Sets the manifest meta-data, then builds the game's Activity, which calls buildConnection. */
	private static ActivityController<ExampleActivity> start(Bundle metaData) {
		// Set before the Activity is created, because buildConnection reads the meta-data during
		// onCreate.
		RuntimeEnvironment.getApplication().getApplicationInfo().metaData = metaData;
		return Robolectric.buildActivity(ExampleActivity.class).create();
	}

	private static Bundle connections(String account, String pay, String statistics) {
		Bundle metaData = new Bundle();
		// A value may list several codes separated by commas, as "31,32" does for pay.
		metaData.putString("ACCOUNT_CONNECTION", account);
		metaData.putString("PAY_CONNECTION", pay);
		metaData.putString("STATISTICS_CONNECTION", statistics);
		return metaData;
	}

	private static ActivityController<ExampleActivity> startRecording() {
		// Account 31 and pay 31,32, so 31 is built once and shared between both roles, and 50 adds
		// one statistics connection.
		return start(connections("31", "31,32", "50"));
	}

	@Test
	public void initBuildsGoogleAsAccountAndPayConnectionThenStatistics() {
		Bundle metaData = new Bundle();
		// Stored as ints: getMetaData turns them into "17" and "50", the same text the string form
		// would give.
		metaData.putInt("ACCOUNT_CONNECTION", 17);
		metaData.putInt("PAY_CONNECTION", 17);
		metaData.putInt("STATISTICS_CONNECTION", 50);
		ExampleActivity activity = start(metaData).get();

		assertEquals("success", activity.initResult);
		assertTrue(ConnectionManager.mAccountConnection instanceof GoogleConnection);
		assertEquals(Collections.singletonList(ConnectionManager.mAccountConnection), ConnectionManager.mPayConnectionList);
		assertEquals(1, ConnectionManager.mStatisticsConnectionList.size());
		// The pay channel keeps the PAY_CONNECTION text unchanged.
		assertEquals("17", UserSession.instance().getPayChannel());
	}

	@Test
	public void lifecycleReachesEachConnectionOnceAndStatisticsSkipStateAndConfiguration() {
		ActivityController<ExampleActivity> controller = startRecording();
		// The test expects 31 before 32 for each step, even though the pay list holds 32 first,
		// and the shared 31 is called only once. Statistics connections have no
		// onSaveInstanceState or onConfigurationChanged, so those two steps have no stat entry.
		controller.start().stop().newIntent(new Intent()).saveInstanceState(new Bundle())
				.configurationChange(new Configuration());

		assertEquals(Arrays.asList("31 onStart", "32 onStart", "stat onStart",
				"31 onStop", "32 onStop", "stat onStop",
				"31 onNewIntent", "32 onNewIntent", "stat onNewIntent",
				"31 onSaveInstanceState", "32 onSaveInstanceState",
				"31 onConfigurationChanged", "32 onConfigurationChanged"), calls);
	}

	@Test
	public void roleInfoReachesEveryConnection() {
		startRecording();
		// Role info is expected at every connection: both platform connections, then statistics.
		ConnectionManager.onRoleInfoLoaded(new RoleInfo());

		assertEquals(Arrays.asList("31 onRoleInfoLoaded", "32 onRoleInfoLoaded", "stat onRoleInfoLoaded"), calls);
	}

	@Test
	public void chargeEventsAndUserIdReachStatisticsOnly() {
		startRecording();
		// 100 is passed as a double, so it is recorded as 100.0.
		ConnectionManager.onChargeRequest("O1", "gems", 0.99, "USD", 100);
		ConnectionManager.onChargeSuccess("O1", "gems", 0.99, "USD", 100);
		ConnectionManager.setUserId("u7");

		assertEquals(Arrays.asList("stat onChargeRequest O1 gems 0.99 USD 100.0",
				"stat onChargeSuccess O1", "stat setUserId u7"), calls);
	}

	@Test
	public void eventsAreTrackedOnPlatformAndLoggedOnStatistics() {
		ExampleActivity activity = startRecording().get();
		// One logEvent call reaches each platform connection as trackEvent and the statistics
		// connection as logEvent.
		ConnectionManager.logEvent(activity, "e1", "level_up");
		ConnectionManager.trackEnterZone(activity, "z9", 3, true);
		ConnectionManager.trackDownloadComplete(activity);

		assertEquals(Arrays.asList("31 trackEvent e1 level_up", "32 trackEvent e1 level_up", "stat logEvent e1 level_up",
				"31 trackEnterZone z9 3 true", "32 trackEnterZone z9 3 true", "stat trackEnterZone z9 3 true",
				"31 trackDownloadComplete", "32 trackDownloadComplete", "stat trackDownloadComplete"), calls);
	}

	@Test
	public void payConnectionsReuseAccountConnectionsAndSortByWeight() {
		startRecording();

		assertEquals(2, ConnectionManager.mPayConnectionList.size());
		// 32 sorts ahead of 31 by weight, and slot 1 holds the account connection object itself
		// rather than a second instance.
		assertEquals(32, ConnectionManager.mPayConnectionList.get(0).getId());
		assertSame(ConnectionManager.mAccountConnection, ConnectionManager.mPayConnectionList.get(1));
	}

	@Test
	public void initErrorsStopTheChain() {
		// With no meta-data at all, the missing account connection is the first error reported.
		assertEquals("accountConnection is empty", start(new Bundle()).get().initResult);

		// The message begins with the code that could not be resolved.
		assertTrue(start(connections("77", null, null)).get().initResult.startsWith("77's connection not found"));

		// 98's failure is expected to name NoSuchConnection and an exception, unlike 77's plain
		// lookup failure.
		assertTrue(start(connections("98", null, null)).get().initResult
				.contains("NoSuchConnection init error with exception"));

		// 40's init fails, so pay connection 32 and statistics connection 50 are never built, and
		// both lists stay empty.
		String failed = start(connections("40", "32", "50")).get().initResult;
		assertTrue(failed, failed.endsWith("init error. errorMsg :no network"));
		assertTrue(ConnectionManager.mPayConnectionList.isEmpty());
		assertTrue(ConnectionManager.mStatisticsConnectionList.isEmpty());
	}
}
