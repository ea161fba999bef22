/*
 * Receives push tokens and data messages from Firebase Cloud Messaging. A new token is stored in
 * preferences and then handed to SendDeviceInfo so it reaches the server. A data message carrying
 * both a title and an action URL becomes a system notification whose tap opens IntroActivity with
 * the URL as an extra.
 */
package com.valvalio.sfa.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valvalio.sfa.IntroActivity;
import com.valvalio.sfa.R;
import com.valvalio.sfa.utils.PreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";
    /**
     * These three are set only in onNewToken; sendNotification does not use them.
     */
    private Context context;
    private PreferenceUtil mPreference;
    private SendDeviceInfo sendDeviceInfo;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("SHIN", "newToken : " + token);
        context = getApplicationContext();
        mPreference = PreferenceUtil.getInstance(context);
        sendDeviceInfo = new SendDeviceInfo();

        // The token must be stored before doDeviceInfo runs, because that method reads it back
        // through getPushId.
        mPreference.putPushId(token);

        sendDeviceInfo.doDeviceInfo(context);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.e(TAG, "fcm = title : " + remoteMessage.getData().get("pushTitle") + " / actionUrl : " + remoteMessage.getData().get("actionUrl")
                );

        // Only the data payload is read, so a message without these keys gets null values and
        // shows nothing.
        sendNotification(remoteMessage.getData().get("pushTitle"), remoteMessage.getData().get("actionUrl"));

    }

    private void sendNotification(String pushTitle, String actionUrl) {
        // 디코딩 실패 시 원래 제목을 그대로 사용
        String decodepushTitle = pushTitle;


        // Both values must be present; with either one missing the method ends without posting
        // anything.
        if(pushTitle != null && actionUrl != null) {
            try {
                // Turns percent escapes and plus signs back into text, e.g. Hello%20World+Now
                // becomes Hello World Now; a malformed escape throws IllegalArgumentException and
                // the raw title is kept.
                decodepushTitle = URLDecoder.decode(pushTitle, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            // The same random value is the PendingIntent request code and the notification id, so
            // each message gets its own tap intent carrying its own actionUrl; if two values ever
            // match, the newer one replaces the older.
            int number = new Random().nextInt();
            Intent intent = new Intent(this, IntroActivity.class);
            intent.putExtra("actionUrl", actionUrl);

            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code
            // before this one is made.
            PendingIntent pendingIntent =  PendingIntent.getActivity(this, number, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // 푸시 메세지의 화면 크기
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "valvalioSFA")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(decodepushTitle))
                    .setTicker(getString(R.string.app_name))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(decodepushTitle) // 푸시메세지 명
                    .setAutoCancel(true) // 푸시메세지 누르면 메세지 삭제
                    .setSound(defaultSoundUri) // 푸시메세지 울림설정
                    .setVibrate(new long[]{100, 200})
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // From Android 8.0 on a notification is only shown in a channel that exists, so the
            // channel is created here on each message with the same id as the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channelMessage = new NotificationChannel("valvalioSFA", "valvalioSFA",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channelMessage.setDescription("valvalioSFA_service");
                channelMessage.enableLights(true);
                channelMessage.setLightColor(Color.GREEN);
                channelMessage.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(channelMessage);

            }

            Notification notification = notificationBuilder.build();
            notificationManager.notify(number, notification);
        }
    }
}
