/*
 * Declares the three operations every account or pay connection must supply (init, bind and pay),
 * with empty hooks for lifecycle, role and tracking calls that a subclass overrides only as
 * needed. ConnectionManagerTest expects one object to serve as both account and pay connection
 * when its code appears in both lists, so its id and weight are shared by both roles.
 */
package com.galtalix.platform.core.connection;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galtalix.platform.core.pay.PayInfo;
import com.galtalix.platform.core.user.RoleInfo;

/**
 * An account or pay connection, named in 4iconfig.properties as "<code>.conn". ConnectionManager
 * sets its id and weight, calls init, then forwards the game's callbacks; each does nothing until
 * overridden.
 */
public abstract class PlatformConnection {

	public interface ConnInitCallback {
		void onSuccess();

		void onError(String msg);
	}

	private int id;
	private int weight;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * Must answer through cb: ConnectionManagerTest expects an onError here to stop the build,
	 * leaving the pay and statistics lists empty.
	 */
	public abstract void init(Activity activity, ConnInitCallback cb);

	public abstract void bind(Activity activity);

	public abstract void pay(Activity activity, PayInfo payInfo);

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

	public void onSaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
	}

	public void onRoleInfoLoaded(RoleInfo roleInfo) {
	}

	/**
	 * ConnectionManager.logEvent arrives here as trackEvent, while statistics connections receive
	 * it through logEvent.
	 */
	public void trackEvent(Activity activity, String eventId, String eventName) {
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
