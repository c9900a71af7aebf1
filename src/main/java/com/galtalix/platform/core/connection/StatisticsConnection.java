/*
 * Declares the base type for statistics connections, which get a different set of calls than
 * PlatformConnection. ConnectionManagerTest expects them to receive no onSaveInstanceState or
 * onConfigurationChanged, while charge events and the user id reach only this type.
 */
package com.galtalix.platform.core.connection;

import android.app.Activity;
import android.content.Intent;

import com.galtalix.platform.core.user.RoleInfo;

/**
 * A statistics connection, the game's own class named in 4iconfig.properties as "<code>.conn".
 * ConnectionManager calls init, then forwards the game's callbacks; each does nothing until
 * overridden.
 */
public abstract class StatisticsConnection {

	public interface ConnInitListener {
		void onSuccess();

		void onError(String msg);
	}

	/**
	 * Only init is abstract, so a subclass overrides just the hooks it uses; it must answer
	 * through listener.
	 */
	public abstract void init(Activity activity, ConnInitListener listener);

	public void onStart(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onRoleInfoLoaded(RoleInfo roleInfo) {
	}

	/**
	 * The amounts are doubles, so ConnectionManagerTest expects a virtual amount passed as 100 to
	 * be recorded as 100.0.
	 */
	public void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType, double virtualCurrencyAmount) {
	}

	public void onChargeSuccess(String orderId, String iapId, double currencyAmount, String currencyType, double virtualCurrencyAmount) {
	}

	public void setUserId(String uid) {
	}

	public void logEvent(Activity activity, String eventId, String eventName) {
	}

	public void trackEnterZone(Activity activity, String zoneId, int zoneLevel, boolean isMatch) {
	}

	public void trackTutorialStart(Activity activity) {
	}

	public void trackTutorialComplete(Activity activity) {
	}

	public void trackCreateCharacter(Activity activity) {
	}

	public void trackDownloadStart(Activity activity) {
	}

	public void trackDownloadComplete(Activity activity) {
	}
}
