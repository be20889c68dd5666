/*
 * Process-wide broadcast receiver that listens for connectivity changes and reports them to one
 * VoIPNetChangeCallBack as connect or disconnect. registerNetReceiver and unregisterNetReceiver
 * attach and detach the shared instance on a given Context. setNetworkListener replaces the
 * callback.
 */
package com.mobile.voip.sdk.api.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mobile.voip.sdk.callback.VoIPNetChangeCallBack;

public class NetworkConnectReceiver extends BroadcastReceiver{
	private VoIPNetChangeCallBack netChangeCallBack;
	/**
	 * The holder class is loaded on the first getInstance call, which is when the instance is
	 * created.
	 */
	private static class InstanceHolder{
		static NetworkConnectReceiver instance = new NetworkConnectReceiver();
	}
	
	private NetworkConnectReceiver(){}
	
	public static NetworkConnectReceiver getInstance(){
		return InstanceHolder.instance;
	}

	public static void registerNetReceiver(Context context){
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(getInstance(), intentFilter);
	}
	
	/**
	 * A null callback is ignored, so the earlier callback stays in place.
	 */
	public static void setNetworkListener(VoIPNetChangeCallBack callback){
		if(null != callback){
			getInstance().netChangeCallBack =callback;
		}
	}
	
	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
	 * caught, so extra calls only print a trace.
	 */
	public static void unregisterNetReceiver(Context context){
		try{
			context.unregisterReceiver(getInstance());
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}	
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null)
			return;
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			try{
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				// An active network that is available reports connect; no active network or an
				// unavailable one reports disconnect. Any exception here is swallowed and no
				// callback runs.
				if(null != info && info.isAvailable()){
					if (netChangeCallBack != null) {
                        netChangeCallBack.onNetConnect();
                    }
				} else{
					if (netChangeCallBack != null) {
                        netChangeCallBack.onNetDisconnect();
                    }
				}
			} catch(Exception e){
				
			}
		}
	}

}
