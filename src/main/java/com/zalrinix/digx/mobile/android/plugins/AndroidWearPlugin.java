/*
 * Discovers a single connected watch running the companion app and exchanges messages with it
 * through the Wearable message API. The onConnect action registers this plugin as a message
 * listener, checks that exactly one node is connected, picks the first reachable node advertising
 * the wear capability, stores its id and asks it for its details. Replies arrive in
 * onMessageReceived and are routed to the callbackContext field, which every execute call
 * overwrites, so each reply goes to the most recent call. The token actions send to the stored
 * nodeId, so they depend on onConnect having found a node first.
 */
package com.zalrinix.digx.mobile.android.plugins;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.List;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidWearPlugin extends CordovaPlugin implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, CapabilityClient.OnCapabilityChangedListener, MessageClient.OnMessageReceivedListener {

	@Override
	public void onCapabilityChanged(CapabilityInfo capabilityInfo) {

	}

	/**
	 * These message paths must match the strings the watch uses, and the last three are matched
	 * against incoming messages.
	 */
	private static final String SNAPSHOT_JWT_TOKEN = "/sendSnapshotJwtTokenToWearable";
	private static final String JWT_TOKEN = "/sendJwtTokenToWearable";
	private static final String WEAR_DETAILS = "/sendWearDetailsToPhone";
	public static final String CONFIRM_REGISTRATION = "/sendRegistrationConfirmationToPhone";
	public static final String REGISTRATION_FAILED = "/sendRegistrationFailureToPhone";
	private static final String TAG = "DetectWear";
	
	CallbackContext callbackContext;

	@Override
	public void onConnected(Bundle bundle) {	

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	private GoogleApiClient mApiClient;
	private Set<Node> mWearNodesWithApp;

	private static final String WEAR_CAPABILITY = "cordova_messaging_wear";

	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		// It is stored before dispatch because the asynchronous listeners below report through
		// this field, not through a parameter.
		this.callbackContext = callbackContext;
		if ("onConnect".equals(action)) {
			onConnect(callbackContext);
		} else if ("sendTokens".equals(action)) {
			sendTokens(args);
		}  else if ("sendSnapshotToken".equals(action)) {
			sendSnapshotToken(args);
		} else {
			return false;
		}
		return true;
	}

	private void sendSnapshotToken(CordovaArgs args) throws JSONException {
		Context context = cordova.getActivity().getApplicationContext();
		String snapshotJwtToken = args.getString(0);
		// nodeId stays null until findWearDevicesWithApp succeeds, and it is reset to null each
		// time discovery restarts.
		Wearable.getMessageClient(context).sendMessage(nodeId, SNAPSHOT_JWT_TOKEN, snapshotJwtToken.getBytes());
	}

	private void sendTokens(CordovaArgs args) throws JSONException {
		Context context = cordova.getActivity().getApplicationContext();
		String jwtToken = args.getString(0);
		Wearable.getMessageClient(context).sendMessage(nodeId, JWT_TOKEN, jwtToken.getBytes());
	}

	private void fetchWearDetails(String wearDetails) throws JSONException {
		Context context = cordova.getActivity().getApplicationContext();
		Wearable.getMessageClient(context).sendMessage(nodeId, WEAR_DETAILS, wearDetails.getBytes());
	}

	private int nodeSize = 0;
	private String nodeId = null;
	String data = null;

	private void onConnect(CallbackContext callbackContext) throws JSONException {
		Log.d(TAG, "onConnect");

		Context context = cordova.getActivity().getApplicationContext();
		// The listener is registered before discovery so the details reply requested at the end of
		// discovery can be received.
		Wearable.getMessageClient(context).addListener(this);

		mApiClient = new GoogleApiClient.Builder(context).addApiIfAvailable(Wearable.API).build();
		mApiClient.connect();

		findAllWearDevices(context);
	}

	private void findAllWearDevices(Context context) throws JSONException {
		Log.d(TAG, "findAllWearDevices()");
		this.nodeId = null;
		Task<List<Node>> task = Wearable.getNodeClient(context).getConnectedNodes();
		task.addOnSuccessListener(new OnSuccessListener<List<Node>>() {
			@Override
			public void onSuccess(List<Node> nodes) {
				// Zero or several connected nodes end with an error; only exactly one proceeds to
				// the capability check.
				nodeSize = nodes.size();
				if (nodeSize == 0) {
					callbackContext.error("WATCH_NOT_CONNECTED");
				} else if (nodeSize > 1) {
					callbackContext.error("MULTIPLE_WATCHES_CONNECTED");
				} else {
					findWearDevicesWithApp();
				}
				Log.d("Hello", "Message sent to Cordova");
			}
		});
		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// A failed node query is reported the same way as having no watch.
				callbackContext.error("WATCH_NOT_CONNECTED");
			}
		});


	}

	private void findWearDevicesWithApp() {
		Log.d(TAG, "findWearDevicesWithApp()");

		Context context = cordova.getActivity().getApplicationContext();
		// FILTER_REACHABLE limits the result to currently reachable nodes that advertise
		// WEAR_CAPABILITY.
		Task<CapabilityInfo> capabilityInfoTask = Wearable.getCapabilityClient(context)
				.getCapability(WEAR_CAPABILITY, CapabilityClient.FILTER_REACHABLE);
		capabilityInfoTask.addOnSuccessListener(new OnSuccessListener<CapabilityInfo>() {
			@Override
			public void onSuccess(CapabilityInfo capabilityInfo) {
				mWearNodesWithApp = capabilityInfo.getNodes();
				if (mWearNodesWithApp.size() == 0) {
					callbackContext.error("APP_NOT_FOUND");
				} else {
					// Only the first node that has the app is used.
					for (Node node : mWearNodesWithApp) {
						nodeId = node.getId();
						break;
					}
					try {
						// Any reply on the WEAR_DETAILS path is handled in onMessageReceived,
						// which adds this nodeId to it.
						AndroidWearPlugin.this.fetchWearDetails("Send wear details");
					} catch (JSONException e) {

					}
				}
			}
		});

		capabilityInfoTask.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				callbackContext.error("GENERIC_ERROR");
			}
		});
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		Log.d("Data Recieved ::: ", new String(messageEvent.getData()));
		if (messageEvent.getPath().equals(WEAR_DETAILS)) {
			String msgData = new String(messageEvent.getData());
			JSONObject result = null;
			try{
				// The payload must be a JSON object; otherwise the error goes to the callback and
				// nothing else is sent.
				result = new JSONObject(msgData);
				result.put("nodeId", nodeId);
			}catch (JSONException e){
				callbackContext.error("GENERIC_ERROR");
				return;
			}
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
			// Keeping the callback open lets a later registration confirmation or failure reach
			// the same JavaScript callback.
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
		} else if(messageEvent.getPath().equals(CONFIRM_REGISTRATION)){
			// success and error without keepCallback close the callback, so the registration
			// outcome is the last result it receives.
			callbackContext.success("REGISTRATION_COMPLETE");
		} else if(messageEvent.getPath().equals(REGISTRATION_FAILED)){
			callbackContext.error("GENERIC_ERROR");
		}

	}
	}
