/*
 * Builds the account, pay and statistics connections named in manifest meta-data and the config
 * properties, then fans activity lifecycle, role and tracking calls out to them. Building is one
 * chain driven by init callbacks: buildConnection starts buildAccountConnections, whose last step
 * calls preDealPayConnections, then buildPayConnections, sortPayConnections,
 * preDealStatisticsConnections and buildStatisticsConnections, which ends in
 * InitEvent.onInitSuccess. Any failure reports InitEvent.onInitError and stops the chain. The
 * static lists and mAccountConnection hold the result for the dispatch methods. Most dispatch
 * methods call the account connection first, then each pay connection that is not equal to it,
 * then each statistics connection, each inside its own try so one failure does not skip the rest.
 */
package com.galtalix.platform.core.connection;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.galtalix.platform.core.event.InitEvent;
import com.galtalix.platform.core.user.RoleInfo;
import com.galtalix.platform.core.user.UserSession;
import com.galtalix.platform.core.utils.AndroidUtils;
import com.galtalix.platform.core.utils.CommonData;
import com.galtalix.platform.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class ConnectionManager {
	/**
	 * Log tag used by the build methods.
	 */
	public static final String TAG = "ConnectionManager";

	/**
	 * Every account connection whose init succeeded, in meta-data order; preDealPayConnections
	 * matches pay codes against their ids.
	 */
	public static LinkedList<PlatformConnection> mAccountConnectionList = new LinkedList<PlatformConnection>();
	/**
	 * Last account connection to init successfully, null until the first success; with
	 * ACCOUNT_CONNECTION "3,7" and both succeeding it ends up as the one with id 7.
	 */
	public static PlatformConnection mAccountConnection;
	/**
	 * Account connections whose id appears in PAY_CONNECTION plus separately built pay
	 * connections, sorted by weight once building ends; it may hold mAccountConnection itself,
	 * which the dispatchers skip.
	 */
	public static LinkedList<PlatformConnection> mPayConnectionList = new LinkedList<PlatformConnection>();
	/**
	 * Statistics connections whose init succeeded, in meta-data order.
	 */
	public static LinkedList<StatisticsConnection> mStatisticsConnectionList = new LinkedList<StatisticsConnection>();

	/**
	 * A null mAccountConnection is skipped, so this is safe to call before or after a failed
	 * build; the lists are then just empty or partial.
	 */
	public static void onStart(Activity activity) {
		try {
			if(mAccountConnection != null)
				mAccountConnection.onStart(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for(PlatformConnection conn : mPayConnectionList){
			try {
				// The equals check keeps mAccountConnection from getting the same call twice when
				// it also sits in the pay list; account connections that are neither
				// mAccountConnection nor in the pay list get no call at all.
				if(!conn.equals(mAccountConnection))
					conn.onStart(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.onStart(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onPause(Activity activity) {
		try {
			if(mAccountConnection != null)
				mAccountConnection.onPause(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for(PlatformConnection conn : mPayConnectionList){
			try {
				if(!conn.equals(mAccountConnection))
					conn.onPause(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.onPause(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onResume(Activity activity) {
		try {
			if(mAccountConnection != null)
				mAccountConnection.onResume(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for(PlatformConnection conn : mPayConnectionList){
			try {
				if(!conn.equals(mAccountConnection))
					conn.onResume(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.onResume(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onStop(Activity activity) {
		try {
			if(mAccountConnection != null)
				mAccountConnection.onStop(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for(PlatformConnection conn : mPayConnectionList){
			try {
				if(!conn.equals(mAccountConnection))
					conn.onStop(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.onStop(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onRestart(Activity activity) {
		try {
			if(mAccountConnection != null)
				mAccountConnection.onRestart(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for(PlatformConnection conn : mPayConnectionList){
			try {
				if(!conn.equals(mAccountConnection))
					conn.onRestart(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.onRestart(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onDestroy(Activity activity) {
		try {
			if(mAccountConnection != null)
				mAccountConnection.onDestroy(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for(PlatformConnection conn : mPayConnectionList){
			try {
				if(!conn.equals(mAccountConnection))
					conn.onDestroy(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.onDestroy(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same fan-out order as onStart, passing only the intent.
	 */
	public static void onNewIntent(Intent intent) {
		try {
			if(mAccountConnection != null)
				mAccountConnection.onNewIntent(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for(PlatformConnection conn : mPayConnectionList){
			try {
				if(!conn.equals(mAccountConnection))
					conn.onNewIntent(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.onNewIntent(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forwards the request and result codes unchanged; each connection decides whether the result
	 * is its own.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		try {
			if(mAccountConnection != null)
				mAccountConnection.onActivityResult(activity, requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for(PlatformConnection conn : mPayConnectionList){
			try {
				if(!conn.equals(mAccountConnection))
					conn.onActivityResult(activity, requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.onActivityResult(activity, requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only account and pay connections are told; statistics connections get no save call.
	 */
	public static void onSaveInstanceState(Activity activity, Bundle outState) {
		try {
			if(mAccountConnection != null)
				mAccountConnection.onSaveInstanceState(activity, outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for(PlatformConnection conn : mPayConnectionList){
			try {
				if(!conn.equals(mAccountConnection))
					conn.onSaveInstanceState(activity, outState);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * As with onSaveInstanceState, statistics connections are not notified.
	 */
	public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
		try {
			if(mAccountConnection != null)
				mAccountConnection.onConfigurationChanged(activity, newConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for(PlatformConnection conn : mPayConnectionList){
			try {
				if(!conn.equals(mAccountConnection))
					conn.onConfigurationChanged(activity, newConfig);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	

	/**
	 * Role info reaches all three groups, statistics connections last.
	 */
	public static void onRoleInfoLoaded(RoleInfo roleInfo) {
		try {
			if(mAccountConnection != null)
				mAccountConnection.onRoleInfoLoaded(roleInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for(PlatformConnection conn : mPayConnectionList){
			try {
				if(!conn.equals(mAccountConnection))
					conn.onRoleInfoLoaded(roleInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.onRoleInfoLoaded(roleInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	

	/**
	 * Charge events go only to statistics connections; account and pay connections are not called
	 * here.
	 */
	public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType, double virtualCurrencyAmount) {
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.onChargeRequest(orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as onChargeRequest, for a completed charge.
	 */
	public static void onChargeSuccess(String orderId, String iapId, double currencyAmount, String currencyType, double virtualCurrencyAmount) {
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.onChargeSuccess(orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The user id goes only to statistics connections.
	 */
	public static void setUserId(String uid){
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.setUserId(uid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Platform connections receive the event through trackEvent, statistics connections through
	 * logEvent, with the same id and name.
	 */
	public static void logEvent(Activity activity, String eventId, String eventName){
		try {
			if(mAccountConnection != null)
				mAccountConnection.trackEvent(activity, eventId, eventName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for(PlatformConnection conn : mPayConnectionList){
			try {
				if(!conn.equals(mAccountConnection))
					conn.trackEvent(activity, eventId, eventName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.logEvent(activity, eventId, eventName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Zone id, level and match flag are passed through untouched to every group.
	 */
	public static void trackEnterZone(Activity activity, String zoneId, int zoneLevel, boolean isMatch) {
		try {
			if (mAccountConnection != null)
				mAccountConnection.trackEnterZone(activity, zoneId, zoneLevel, isMatch);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!conn.equals(mAccountConnection))
					conn.trackEnterZone(activity, zoneId, zoneLevel, isMatch);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.trackEnterZone(activity, zoneId, zoneLevel, isMatch);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void trackTutorialStart(Activity activity) {
		try {
			if (mAccountConnection != null)
				mAccountConnection.trackTutorialStart(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!conn.equals(mAccountConnection))
					conn.trackTutorialStart(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.trackTutorialStart(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void trackTutorialComplete(Activity activity) {
		try {
			if (mAccountConnection != null)
				mAccountConnection.trackTutorialComplete(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!conn.equals(mAccountConnection))
					conn.trackTutorialComplete(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.trackTutorialComplete(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void trackCreateCharacter(Activity activity) {
		try {
			if (mAccountConnection != null)
				mAccountConnection.trackCreateCharacter(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!conn.equals(mAccountConnection))
					conn.trackCreateCharacter(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.trackCreateCharacter(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void trackDownloadStart(Activity activity) {
		try {
			if (mAccountConnection != null)
				mAccountConnection.trackDownloadStart(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!conn.equals(mAccountConnection))
					conn.trackDownloadStart(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.trackDownloadStart(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void trackDownloadComplete(Activity activity) {
		try {
			if (mAccountConnection != null)
				mAccountConnection.trackDownloadComplete(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!conn.equals(mAccountConnection))
					conn.trackDownloadComplete(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for(StatisticsConnection conn : mStatisticsConnectionList){
			try {
				conn.trackDownloadComplete(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Entry point of the build chain; ACCOUNT_CONNECTION is a comma-separated list of numeric
	 * codes such as "3,7".
	 */
	public static void buildConnection(final Activity activity)throws Exception{
		String accountConnection = AndroidUtils.instance().getMetaData(activity, "ACCOUNT_CONNECTION");

		// With no account codes the chain never starts, so no pay or statistics connection is
		// built and the pay channel is not set.
		if (StringUtils.isEmpty(accountConnection)) {
			InitEvent.onInitError("accountConnection is empty");
			return;
		}
		// Starts at index 0; the rest of the chain runs from init callbacks, so this call may
		// return before all connections exist.
		buildAccountConnections(activity, 0, accountConnection.split(","));

		// Runs as soon as the first buildAccountConnections call returns, which does not wait for
		// callbacks that are still pending.
		setPayChannel(activity);
	}

	/**
	 * Stores the raw PAY_CONNECTION string unsplit, or whatever getMetaData returns when it is
	 * absent.
	 */
	private static void setPayChannel(final Activity activity) {
		String payChannels = AndroidUtils.instance().getMetaData(activity, "PAY_CONNECTION");
		UserSession.instance().setPayChannel(payChannels);
	}
	
	/**
	 * Builds one code per call and recurses from the success callback, so connections init
	 * strictly one after another; i is the index of the code to build.
	 */
	private static void buildAccountConnections(final Activity activity,
			final int i, final String[] accountConnArray){
		// Once i passes the last code the account stage is done and the pay stage begins; this is
		// the only way forward.
		if(i > accountConnArray.length - 1){
			preDealPayConnections(activity);
			return;
		}
		final String connCode = accountConnArray[i];
		// Each code maps to a class name under "<code>.conn", e.g. code "3" reads property
		// "3.conn"; codes are not trimmed, so " 3" looks up " 3.conn".
		final String accountConnection = CommonData.configProps
				.getProperty(connCode + ".conn");
		Log.d(TAG, String.valueOf(accountConnection));
		try {
			// A missing class name reports an error and returns without recursing, so no later
			// code is built and onInitSuccess never fires.
			if (StringUtils.isEmpty(accountConnection)) {
				InitEvent.onInitError(connCode+ "'s connection not found, hava you decaled it in 4iconfig.properties");
				return;
			}
			// Needs a class with a public no-arg constructor that is a PlatformConnection;
			// otherwise the exception or ClassCastException lands in the catch below.
			final PlatformConnection accountConn = (PlatformConnection) Class
					.forName(accountConnection).newInstance();
			String weight = CommonData.configProps
					.getProperty(connCode + ".conn.weight");
			// Weight defaults to 0 when "<code>.conn.weight" is absent; a non-numeric weight
			// throws NumberFormatException into the catch below.
			accountConn.setWeight(StringUtils.isEmpty(weight) ? 0 : Integer
					.parseInt(weight));
			// The code must parse as an int; preDealPayConnections later compares String.valueOf
			// of this id with pay codes, so "03" would not match id 3.
			accountConn.setId(Integer.parseInt(connCode));
			accountConn.init(activity, new PlatformConnection.ConnInitCallback() {

				@Override
				public void onSuccess() {
					// The connection is recorded only after its init succeeds, and
					// mAccountConnection is overwritten each time, leaving the last successful
					// one.
					mAccountConnectionList.add(accountConn);
					mAccountConnection = accountConn;
					buildAccountConnections(activity, i + 1, accountConnArray);
				}

				@Override
				public void onError(String msg) {
					// An init failure ends the chain here; connections added earlier stay in the
					// lists.
					InitEvent.onInitError(accountConnection
							+ " init error. errorMsg :" + msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// The message uses the class name, which is null when the property lookup itself
			// produced nothing useful.
			InitEvent.onInitError(accountConnection
					+ " init error with exception : " + e.getMessage());
		}
	}
	
	/**
	 * 缓存正确的accountconnection对应的payconnections
	 * @param activity
	 */
	private static void preDealPayConnections(Activity activity){
		// Each pay code either reuses an already built account connection with the same id or is
		// queued to be built as a new pay connection.
		String payConnections = AndroidUtils.instance().getMetaData(activity, "PAY_CONNECTION");
		if (StringUtils.isEmpty(payConnections)) {//未设置，就遵从默认的设置
			Log.w(TAG, "payConnection is empty");
			// An empty array makes buildPayConnections go straight to sorting and the statistics
			// stage.
			buildPayConnections(activity, 0, new String[0]);
		}else{
			String[] payConnectionsArray = payConnections.split(",");
			ArrayList<String> payConnectionList = new ArrayList<String>();
			// E.g. PAY_CONNECTION "3,5" with account ids {3}: connection 3 goes into
			// mPayConnectionList now and only "5" is passed on to be built.
			for(int i = 0; i < payConnectionsArray.length; ++i){
				String payConn = payConnectionsArray[i];
				boolean hasPayConnection = false;
				// Every matching account connection is added, so a code repeated in PAY_CONNECTION
				// adds the same connection once per repetition.
				for(PlatformConnection conn : mAccountConnectionList){//对应accountconnection包含的支付渠道
					if(payConn.equals(String.valueOf(conn.getId()))){
						mPayConnectionList.add(conn);
						hasPayConnection = true;
					}
				}
				if(!hasPayConnection){
					payConnectionList.add(payConn);
				}
			}
			// Order of the remaining codes follows PAY_CONNECTION order.
			buildPayConnections(activity, 0, payConnectionList.toArray(new String[payConnectionList.size()]));
		}
		
	}
	
	/**
	 * Same index-driven recursion as buildAccountConnections, but results go only into
	 * mPayConnectionList and mAccountConnection is left unchanged.
	 */
	private static void buildPayConnections(final Activity activity,
			final int i, final String[] payConnArray){
		// Sorting waits until every pay connection, reused or built, is in the list, and must run
		// before the statistics stage reports success.
		if(i > payConnArray.length - 1){
			sortPayConnections();
			preDealStatisticsConnections(activity);
			return;
		}
		
		final String connCode = payConnArray[i];
		final String payConnection = CommonData.configProps
				.getProperty(connCode + ".conn");
		Log.d(TAG, String.valueOf(payConnection));
		try {
			// A missing class name stops the chain, so statistics connections are never built and
			// success is never reported.
			if (StringUtils.isEmpty(payConnection)) {
				InitEvent.onInitError("connection "+ connCode+ " not found, hava you decaled it in 4iconfig.properties");
				return;
			}

			final PlatformConnection payConn = (PlatformConnection) Class
					.forName(payConnection).newInstance();
			// Weight and id follow the same rules and defaults as for account connections.
			String weight = CommonData.configProps
					.getProperty(connCode + ".conn.weight");
			payConn.setWeight(StringUtils.isEmpty(weight) ? 0 : Integer
					.parseInt(weight));
			payConn.setId(Integer.parseInt(connCode));
			payConn.init(activity, new PlatformConnection.ConnInitCallback() {
				@Override
                public void onSuccess() {
					// Added only on success, then the next code is built from inside this
					// callback.
					mPayConnectionList.add(payConn);
					buildPayConnections(activity, i+1, payConnArray);
                }

                @Override
                public void onError(String msg) {
                	// Init failure ends the chain; earlier pay connections remain in the list
                	// unsorted.
                	InitEvent.onInitError(payConnection + " init error. errorMsg :" + msg);
                }
            });
		} catch (Exception e) {
			e.printStackTrace();
			InitEvent.onInitError(payConnection+ "init error with exception : " + e.getMessage());
		}
	}
	
	/**
	 * STATISTICS_CONNECTION codes are used as given; unlike pay codes, none are matched against
	 * existing connections.
	 */
	private static void preDealStatisticsConnections(Activity activity){
		String statisticsConnections = AndroidUtils.instance().getMetaData(activity, "STATISTICS_CONNECTION");
		if (StringUtils.isEmpty(statisticsConnections)) {//未设置，就遵从默认的设置
			Log.w(TAG, "statisticsConnections is empty");
			// Empty input finishes at once and reports init success.
			buildStatisticsConnections(activity, 0, new String[0]);
		}else{
			buildStatisticsConnections(activity, 0, statisticsConnections.split(","));
		}
	}
	
	/**
	 * Statistics connections get no weight or id; reaching the end of this array is the only place
	 * onInitSuccess is called.
	 */
	private static void buildStatisticsConnections(final Activity activity, final int i, final String[] statisticsConnArray){
		if(i > statisticsConnArray.length - 1){
			InitEvent.onInitSuccess();
			return;
		}
		
		final String connCode = statisticsConnArray[i];
		// Looked up under "<code>.conn" in the same properties as account and pay codes.
		final String statisticsConnection = CommonData.configProps.getProperty(connCode + ".conn");
		Log.d(TAG, String.valueOf(statisticsConnection));
		try {
			if (StringUtils.isEmpty(statisticsConnection)) {
				InitEvent.onInitError("connection " + connCode + " not found, hava you decaled it in 4iconfig.properties");
				return;
			}

			// The class must be a StatisticsConnection with a public no-arg constructor, or the
			// exception is caught below.
			final StatisticsConnection statisticsConn = (StatisticsConnection)Class.forName(statisticsConnection).newInstance();
			statisticsConn.init(activity, new StatisticsConnection.ConnInitListener() {
				@Override
                public void onSuccess() {
					// Added only after a successful init, then the next code is built from inside
					// this callback.
					mStatisticsConnectionList.add(statisticsConn);
					buildStatisticsConnections(activity, i+1, statisticsConnArray);
                }

                @Override
                public void onError(String msg) {
                	// Failure stops the chain, so onInitSuccess is not called.
                	InitEvent.onInitError(statisticsConnection + "init error. errorMsg :" + msg);
                }
            });
		} catch (Exception e) {
			e.printStackTrace();
			InitEvent.onInitError(statisticsConnection+ "init error with exception : " + e.getMessage());
		}
	}
	
	// Higher weight first
	private static void sortPayConnections(){
		// Collections.sort is stable, so equal weights keep insertion order: reused account
		// connections first in PAY_CONNECTION order, then built ones. Weights 5, 0, 10 end up as
		// 10, 5, 0.
		Collections.sort(mPayConnectionList, new Comparator<PlatformConnection>(){
			@Override
			public int compare(PlatformConnection first, PlatformConnection second) {
				if(first.getWeight() > second.getWeight()) 
					return -1;
				else if(first.getWeight() < second.getWeight()) 
					return 1;
				// Comparing instead of subtracting keeps the result correct for any pair of int
				// weights, with no overflow.
				return 0;
			}
		});
	}
}
