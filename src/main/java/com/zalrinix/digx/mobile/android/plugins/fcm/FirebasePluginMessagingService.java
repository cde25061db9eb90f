/*
 * Receives Firebase Cloud Messaging messages and turns each into a system notification, a hand-off
 * to FirebasePlugin, or, for data with category oob, a notification with Accept and Reject
 * actions. onMessageReceived first offers the message to FirebasePluginMessageReceiverManager. If
 * that does not take it, onMessageReceived collects title, text, id and a raw sound name from the
 * notification or data payload and picks one of two senders. sendNotification records each message
 * it gets in NotificationsDatabase before it posts or forwards it. The actionable path gives its
 * NotificationManager to OnActionableNotificationReceiver, which cancels notification id 0 when an
 * action is tapped.
 */
package com.zalrinix.digx.mobile.android.plugins.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalrinix.digx.mobile.android.R;
import com.zalrinix.digx.mobile.android.dto.NotificationDTO;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebasePluginMessagingService extends FirebaseMessagingService {

	 /**
	  * Assigned from the system service each time a notification is posted, so it is null until
	  * the first post.
	  */
	 NotificationManager mNotificationManager;
	
    private static final String TAG = "FirebasePlugin";

    /**
     * Resolves a string resource by name at run time in this app's package; getIdentifier returns
     * 0 for an unknown name and getString then throws, so the channel id and name resources must
     * exist.
     */
    private String getStringResource(String name) {
        return this.getString(
            this.getResources().getIdentifier(
                name, "string", this.getPackageName()
            )
        );
    }

    
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A true result ends handling here: no database row, notification or FirebasePlugin call
        // is made.
        if (FirebasePluginMessageReceiverManager.onMessageReceived(remoteMessage)) {
            Log.d(TAG, "Message was handled by a registered receiver");
            // Don't process the message in this method.
            return;
        }

        // Take title, text and id from the notification payload if present,
        // otherwise from the data payload.
        String title = "";
        // Empty defaults let the TextUtils checks and log lines run when a payload leaves a field
        // out.
        String text = "";
        String messageId = "";
        String soundUri = "";
        String lights = "";
        
        // Only the data loop below writes to the dto, setting its sound URI when a value names a
        // raw resource.
        NotificationDTO dto=new NotificationDTO();    

        Map<String, String> data = remoteMessage.getData();

        // A notification payload takes precedence: its title and body are used and the data map is
        // not scanned, so no custom sound is picked up in that case.
        if (remoteMessage.getNotification() != null) {
        	title = remoteMessage.getNotification().getTitle();
            text = remoteMessage.getNotification().getBody();
            messageId = remoteMessage.getMessageId();
        } else if (data != null) {
            // Every data value is tried as a raw resource name, and each match sets the dto sound
            // URI and the notification's sound, so the last match wins. The title, text and id reads
            // do not depend on the key, so every pass gives the same result.
            for (String key : remoteMessage.getData().keySet()) {
                title = data.get("title");
            	text = data.get("text");
                messageId = data.get("id");
                // getIdentifier returns 0 unless res/raw holds a file whose name equals the value;
                // for example, a value alert matches only a raw resource named alert.
                int resId = getApplicationContext().getResources().getIdentifier(remoteMessage.getData().get(key),"raw", getApplicationContext().getPackageName());
    			if(resId !=0){
    				Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + resId);
    				dto.setSoundUri(uri);
    				soundUri = remoteMessage.getData().get(key);
    			}
            }
            // Data with no text key, or an empty one, falls back to body, so either key can carry
            // the message text.
            if(TextUtils.isEmpty(text)) {
            	text = data.get("body");
            } 
        } 

        // nextInt(50) gives 0 to 49, so a missing id becomes 1 to 50; its hashCode later serves as
        // the notification id and the PendingIntent request code.
        if (TextUtils.isEmpty(messageId))
            messageId = Integer.toString(new Random().nextInt(50) + 1);

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Notification Message id: " + messageId);
        Log.d(TAG, "Notification Message Title: " + title);
        Log.d(TAG, "Notification Message Body/Text: " + text);
        Log.d(TAG, "Notification Message Sound: " + soundUri);
        Log.d(TAG, "Notification Message Lights: " + lights);

        // A message with no title, no text and an empty data map is dropped without being stored
        // or shown.
        if (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(title) || (data != null && !data.isEmpty())) {
            // A system notification is shown only when the app is in the background or has no
            // notifications callback, and only if there is a title or text; otherwise
            // sendNotification forwards the payload to FirebasePlugin.
            boolean showNotification = (FirebasePlugin.inBackground() || !FirebasePlugin.hasNotificationsCallback()) && (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(title));
            // A category of oob, compared without regard to case, goes to the actionable
            // notification, which skips the database and ignores showNotification.
            if(data.containsKey("category") && data.get("category").equalsIgnoreCase("oob"))
            {	
            	sendActionableNotification(data);
            }
            else
            	sendNotification(messageId, title, text, data, showNotification, soundUri, lights);
        }
    }

    /**
     * Stores the message first, with the data column holding the data map's toString text. It then
     * either posts a notification whose tap broadcasts to OnNotificationOpenReceiver with the data
     * as extras, or forwards the data to FirebasePlugin.
     */
    private void sendNotification(String messageId, String title, String messageBody, Map<String, String> data, boolean showNotification, String sound, String lights) {
        NotificationsDatabase notificationsDatabase=NotificationsDatabase.getNotificationsDatabaseObject(getApplicationContext());
        notificationsDatabase.insertNotification(title,messageBody,data.toString());
        // The same bundle becomes the tap intent's extras or, when nothing is shown, the payload
        // handed to FirebasePlugin.
        Bundle bundle = new Bundle();
        for (String key : data.keySet()) {
            bundle.putString(key, data.get(key));
        }

        if(showNotification) {
            Intent intent = new Intent(this, OnNotificationOpenReceiver.class);
            intent.putExtras(bundle);
            // Using the messageId hash as request code keeps PendingIntents for different ids
            // apart; FLAG_IMMUTABLE stops the holder from filling in the intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, messageId.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);

            String channelId = getStringResource("default_notification_channel_id");
            String channelName = getStringResource("default_notification_channel_name");
            // The default notification sound is set here and replaced below when a raw sound name
            // was found.
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setVibrate(new long[]{100, 200, 300})
                    .setColor(0x00000001)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setPriority(Notification.PRIORITY_MAX);

            // The notification_icon drawable is used when it exists, otherwise the app's launcher
            // icon.
            int smallIcon = getResources().getIdentifier("notification_icon", "drawable", getPackageName());

            if (smallIcon != 0)
                notificationBuilder.setSmallIcon(smallIcon);
            else
                notificationBuilder.setSmallIcon(getApplicationInfo().icon);

            if (!TextUtils.isEmpty(sound)) {
                Log.d(TAG, "sound before path is: " + sound);
                Uri uri = Uri.parse( "android.resource://" + getPackageName() + "/raw/" + sound);
                Log.d(TAG, "Parsed sound is: " + uri.toString());

                notificationBuilder.setSound(uri);
            } else {
                Log.d(TAG, "Sound was null ");
            }

            // color stays 0 unless lights splits into three parts, such as "#FF0000,1000,500",
            // which gives red lights on for 1000 ms and off for 500 ms; any parse error is
            // swallowed and leaves the lights unset.
            int color = 0;
            if (lights != null) {
                try {
                    String[] lightParts = lights.replaceAll("\\s", "").split(",");
                    if (lightParts.length == 3) {
                        color = Color.parseColor(lightParts[0]);
                        notificationBuilder.setLights(color, Integer.parseInt(lightParts[1]), Integer.parseInt(lightParts[2]));
                    }
                } catch (Exception ignore) {}
            }

            // The accent_firebase color replaces the color set on the builder above.
            int accentColorId = getResources().getIdentifier("accent_firebase", "color", getPackageName());
            notificationBuilder.setColor(getResources().getColor(accentColorId, null));
            
            Notification notification = notificationBuilder.build();

            int notificationBigIcon = getResources().getIdentifier("notification_big", "drawable", getPackageName());
            // The null check skips the big icon when the built notification has no content view.
            if (notification.contentView != null) {
                notification.contentView.setImageViewResource(android.R.id.icon, notificationBigIcon);
            }

            mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

            // Channels exist only from Android O; the channel is created only when no channel with
            // this id exists, so later posts use it with the settings it was created with.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Create channel to show notifications.
               
                List<NotificationChannel> channels = mNotificationManager.getNotificationChannels();
                boolean exists = false;
                for (int i = 0; i < channels.size(); i++) {
                    if (channelId.equals(channels.get(i).getId())) {
                        exists = true;
                    }
                }
                if (!exists) {
                   
                    NotificationChannel notificationChannel = new NotificationChannel(channelId,
                            channelName, NotificationManager.IMPORTANCE_HIGH);

                    notificationChannel.enableLights(true);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setShowBadge(true);

                    if (lights != null) {
                        notificationChannel.setLightColor(color);
                    }
                    mNotificationManager.createNotificationChannel(notificationChannel);
                }
            }

            // The same messageId gives the same notification id, so a repeated id replaces the
            // earlier notification.
            mNotificationManager.notify(messageId.hashCode(), notification);
        } else {
            // The tap flag is set to false, and title and body are written over any data keys with
            // those names before the bundle goes to FirebasePlugin.
            bundle.putBoolean("tap", false);
            bundle.putString("title", title);
            bundle.putString("body", messageBody);
            FirebasePlugin.sendNotification(bundle, this.getApplicationContext());
        }
    }

    /**
     * Expects SUMMARY_TEXT to hold JSON with alertDTOs (accountId and an optional amount object
     * carrying amount), token and referenceNumber. The token and reference number go into the
     * Accept and Reject intents.
     */
    private void sendActionableNotification(Map<String, String> data) {
    	String channelId = getStringResource("default_notification_channel_id");
        String channelName = getStringResource("default_notification_channel_name");
        String messageBody = data.get("body");
        String summary = "";
        String refNumber = "";
        String accountId = "";
        String token = "";
        String amount = "";
    	// A malformed SUMMARY_TEXT or a missing alertDTOs or referenceNumber throws JSONException,
    	// which is only logged; fields read before the throw keep their values and the rest stay
    	// empty.
    	try {
    		JSONObject summaryText = new JSONObject(data.get("SUMMARY_TEXT"));
    		JSONObject alertDTOs = summaryText.getJSONObject("alertDTOs");
    		accountId = alertDTOs.optString("accountId");
    		if(alertDTOs.optJSONObject("amount")!=null)
    			 amount = alertDTOs.optJSONObject("amount").optString("amount");
    		token = summaryText.optString("token");
    		refNumber = summaryText.getString("referenceNumber");

		} catch (JSONException ex) {
			Log.i(TAG,"ex: "+ex);
		}

    // The account and amount lines are added only when both are non-blank; for example, body
    // "Approve payment", reference 123, account 45 and amount 10 give "Approve payment
    // 123\nAccount Id: 45\nAmount: 10".
    if(accountId.trim().length()>0 && amount.trim().length()>0) 
    {
		summary = messageBody + " " + refNumber + "\nAccount Id: "+accountId+"\nAmount: "+amount;
    }
    else{
    	 summary = messageBody + " " + refNumber;
    }
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists keeps its first importance, so
        // IMPORTANCE_DEFAULT applies only if this path creates the channel first.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription("DEFAULT_CHANNEL_DESCRIPTION");
           
            mNotificationManager.createNotificationChannel(channel);
           
        }
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext(), channelId)
				.setVibrate(new long[]{100, 200, 300})
				.setColor(0x00000001)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(summary))
				.setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
				.setSmallIcon(R.mipmap.icon)
			.setContentTitle(data.get("title"))
			.setContentText("Reference number :"+refNumber);
            

			// Request codes 1 and 2 keep the two broadcasts apart, since intents that differ only
			// in extras would otherwise match; FLAG_UPDATE_CURRENT puts the latest token and
			// reference into an existing one.
			Intent acceptIntent = new Intent(this.getApplicationContext(),OnActionableNotificationReceiver.class);
			acceptIntent.putExtra("action", "accept");
			acceptIntent.putExtra("token", token);
			acceptIntent.putExtra("referenceNumber", refNumber);
			PendingIntent pendingAcceptIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 1, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			Intent rejectIntent = new Intent(this.getApplicationContext(),OnActionableNotificationReceiver.class);
			rejectIntent.putExtra("action", "reject");
			rejectIntent.putExtra("token", token);
			rejectIntent.putExtra("referenceNumber", refNumber);
			PendingIntent pendingRejectIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 2, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// A tap on the body opens the app with the message data, as for other notifications;
			// only the Accept and Reject actions answer the bank.
			Intent openIntent = new Intent(this.getApplicationContext(), OnNotificationOpenReceiver.class);
			for (String key : data.keySet()) {
				openIntent.putExtra(key, data.get(key));
			}
			notificationBuilder.setContentIntent(PendingIntent.getBroadcast(this.getApplicationContext(), 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

			NotificationCompat.Action acceptAction = new NotificationCompat.Action(0, "Accept",pendingAcceptIntent);
			NotificationCompat.Action rejectAction = new NotificationCompat.Action(0, "Reject",pendingRejectIntent);
			notificationBuilder.addAction(acceptAction);
			notificationBuilder.addAction(rejectAction);
			// Passing the manager lets the receiver cancel notification id 0 once Accept or Reject
			// is tapped.
			OnActionableNotificationReceiver.setNotificationManager(mNotificationManager);
			// The fixed id 0 means a new oob notification replaces any earlier one still showing.
			mNotificationManager.notify(0, notificationBuilder.build());
	}

}
