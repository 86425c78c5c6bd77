/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification, posted only
 * while a user id is stored in Preferences. onMessageReceived takes the title and body from the
 * notification payload when it is present, otherwise from the "title" and "text" data keys. It
 * passes them to sendNotification, which builds the notification and picks the activity to open
 * from the stored admin flag. Every notification is posted under the same id, Constants.notifyID,
 * so a new one replaces the one shown before it.
 */
package com.brivalin.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.brivalin.R;
import com.brivalin.activity.Admin_MainActivity;
import com.brivalin.activity.MainActivity;
import com.brivalin.common.Constants;
import com.brivalin.common.Preferences;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "!_@@_BRIVALIN_PUSH-:->";

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Logging is wrapped on its own so that a failure here does not stop the notification
        // below.
        try {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        Log.e(TAG, "DATA: " + remoteMessage.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The notification payload takes priority, and the data map is read only when there is no
        // notification block; an empty data map shows nothing.
        if (remoteMessage.getNotification() != null) {
            try {
                sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (remoteMessage.getData().size() > 0) {
            try {

                // A data message without "title" passes null, which sendNotification replaces with
                // the app name; a missing "text" leaves the body null.
                sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("text"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, String messageBody) {
        int color = ContextCompat.getColor(getBaseContext(), R.color.colorSelect);

        // With an empty stored user id the method returns without building or posting anything.
        if (Preferences.getPREF_User_Id().length() > 0) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(getNotificationIcon())
                    .setColor(color)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getBaseContext().getResources(), R.drawable.ic_steering001))
                    .setContentTitle(title != null ? title : getString(R.string.app_name))
                    .setContentText(messageBody)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);


                Intent notificationIntent;

                // Only an admin flag of "0" (case ignored) opens MainActivity; any other value,
                // including an empty one, opens Admin_MainActivity.
                if (Preferences.getPREF_Is_Admin().equalsIgnoreCase("0")) {
                    notificationIntent = new Intent(this, MainActivity.class);
                    notificationIntent.putExtra(Constants.Notification_value, Constants.Notification_value_User);
                    notificationIntent.setAction(Constants.Notification_value_User);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                } else {

                    // When Admin_MainActivity is already running, the intent carries no extra,
                    // action or flags. Otherwise it gets the admin notification extra and action
                    // and clears any activities above an existing instance.
                    if (Admin_MainActivity.isRunning) {
                        //Admin App is running
                        notificationIntent = new Intent(this, Admin_MainActivity.class);
                    } else {
                        //Admin app is not running
                        notificationIntent = new Intent(this, Admin_MainActivity.class);
                        notificationIntent.putExtra(Constants.Notification_value, Constants.Notification_value_Admin);
                        notificationIntent.setAction(Constants.Notification_value_Admin);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                }

                // If a matching PendingIntent already exists, FLAG_UPDATE_CURRENT keeps it but
                // replaces its extras with this intent's.
                PendingIntent contentIntent = PendingIntent.getActivity(this, Constants.notifyID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(contentIntent);


            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            Notification notification = notificationBuilder.build();

            // These are set on the built Notification: sound and vibration use the system
            // defaults, and FLAG_AUTO_CANCEL removes the notification once it is tapped.
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notificationManager.notify(Constants.notifyID, notification);
        }

    }

    /**
     * Returns ic_steering001 at every API level, the same drawable used as the large icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        if (useWhiteIcon) {
        }
        return R.drawable.ic_steering001;

    }

}
