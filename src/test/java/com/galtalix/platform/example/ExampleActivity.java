/*
 * Shows the order a game follows. It registers the InitEvent and PayEvent listeners before calling
 * buildConnection, because ConnectionManagerTest reads initResult right after create, so the
 * result can arrive before onCreate returns. It then forwards each lifecycle callback to
 * ConnectionManager after calling super, and tests read initResult and paidOrders to see what the
 * listeners received.
 */
package com.galtalix.platform.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.galtalix.platform.core.connection.ConnectionManager;
import com.galtalix.platform.core.event.InitEvent;
import com.galtalix.platform.core.event.PayEvent;
import com.galtalix.platform.core.pay.PayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A game's Activity: it registers the listeners, builds the connections in onCreate and forwards
 * its callbacks to ConnectionManager.
 */
public class ExampleActivity extends Activity {
	public static final String TAG = "ExampleActivity";

	/** "success", or the init error's message. */
	public String initResult;
	/** "gameOrderNO sdkOrderNO" of each granted payment. */
	public final List<String> paidOrders = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before buildConnection; a result reported with no listener set would only be
		// logged by InitEvent.
		InitEvent.setInitListener(new InitEvent.InitListener() {
			@Override
			public void onInitSuccess() {
				initResult = "success";
			}

			@Override
			public void onInitError(String msg) {
				initResult = msg;
			}
		});
		PayEvent.setPayListener(new PayEvent.PayListener() {
			@Override
			public void onPaySuccess(String gameOrderNO, String sdkOrderNO) {
				paidOrders.add(gameOrderNO + " " + sdkOrderNO);
			}
		});
		// A throw from buildConnection is logged rather than rethrown, so onCreate completes and
		// initResult may stay null.
		try {
			ConnectionManager.buildConnection(this);
		} catch (Exception e) {
			Log.e(TAG, "buildConnection failed", e);
		}
	}

	/** Buys a product through the first pay connection. */
	public void buy(String productId, String gameOrderNO) {
		// sdkOrderNO is left unset here; GoogleConnectionTest expects the store's order id in its
		// place by the time PayEvent reports, as in "G1 GPA.1".
		PayInfo payInfo = new PayInfo();
		payInfo.setProductId(productId);
		payInfo.setGameOrderNO(gameOrderNO);
		// Needs at least one pay connection, so it can only be used after a successful init.
		ConnectionManager.mPayConnectionList.getFirst().pay(this, payInfo);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each callback runs super first, then ConnectionManager, which passes the call on to
		// every connection.
		ConnectionManager.onStart(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ConnectionManager.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// GoogleConnectionTest expects a purchase left over from an earlier buy to be consumed and
		// granted on this path.
		ConnectionManager.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// GoogleConnectionTest expects the billing client to be disconnected after this call and
		// ready again after a restart.
		ConnectionManager.onStop(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ConnectionManager.onRestart(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConnectionManager.onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the intent is forwarded, matching the connections' onNewIntent signature.
		ConnectionManager.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ConnectionManager.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ConnectionManager.onSaveInstanceState(this, outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ConnectionManager.onConfigurationChanged(this, newConfig);
	}
}
