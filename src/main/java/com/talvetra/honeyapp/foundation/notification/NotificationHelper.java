/*
 * Posts app notifications through one lazily created singleton that keeps a single mutable
 * NotificationBuilder. initBuilder sets sound, vibration, lights and icons once. showImMessage,
 * showHaMessage and showData then overwrite title, text, ticker and tap intent, and
 * postNotification builds and posts the result under a fresh id. Because the builder is shared and
 * the show methods do not post, each show call must be followed by postNotification before the
 * next show, or the later content wins. Every posted id is kept so that cancelAll can remove them.
 */
package com.talvetra.honeyapp.foundation.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.talvetra.framework.utils.Flags;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.foundation.util.SoundPlayer;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.gui.activities.HoneyGotoDispatchActivity;
import com.talvetra.molive.im.packethandler.cmsg.HACommonMessage;
import com.talvetra.molive.im.packethandler.msg.IMGlobalMessage;

import java.util.HashSet;
import java.util.Set;

/**
 * Notification 辅助类
 */
public class NotificationHelper {


    /**
     * Ids of all notifications posted through this class. Entries are added and never removed, so
     * cancelAll cancels them again on later calls.
     */
    private static Set<Integer> notifiedIds = new HashSet<>();
    /**
     * Id for the next post, starting at the class's hash code and incremented after each post. If
     * it starts at 1000, posts use 1000, 1001, 1002; past Integer.MAX_VALUE it wraps to negative
     * values.
     */
    private static int baseNotifyId = NotificationHelper.class.hashCode();

    private static final TaggedLogger logger = new TaggedLogger(NotificationHelper.class.getSimpleName());
    private NotificationBuilder builder;
    private NotificationManager notificationManager;
    private Context context;
    private NotificationData currentData;
    static int counter = 0;
    /**
     * Time stamped on the last built notification, set in initBuilder and again on each post.
     */
    private long lastTime = 0L;

    /**
     * The holder class is loaded only on the first getInstance call, so the constructor and its
     * system service lookup run then, once; class initialization guarantees a single instance.
     */
    private static class InstanceHolder {
        private static final NotificationHelper INSTANCE = new NotificationHelper();
    }

    /**
     * 静态内部类单例
     */
    public final static NotificationHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Request code for the next PendingIntent. Each content intent gets a new value, so
     * FLAG_UPDATE_CURRENT never overwrites the tap intent of an earlier notification through a
     * matching PendingIntent.
     */
    private int requestCode = 0;

    /**
     * 禁止从外部创建，保证单例
     */
    private NotificationHelper() {
        // Uses the application context, so the singleton holds no reference to an activity.
        context = DeviceInfoUtil.getAppContext();
        builder = new NotificationBuilder(context);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Must run after the builder is assigned, since it configures that builder.
        initBuilder();

    }

    /**
     * Fills the builder from an IM message but does not post it; postNotification must follow. A
     * null message changes nothing.
     */
    public void showImMessage(IMGlobalMessage imMessage) {
        if (imMessage != null) {
            String content = imMessage.getContent();
            imMessage.getAction();
            // The title falls back to the remote id when the nick is empty.
            String title = StringUtils.isEmpty((CharSequence) imMessage.nick) ? imMessage.remoteId : imMessage.nick;

            String tickText;
            // For chat type 6 the action title replaces the message content and also serves as the
            // ticker; otherwise the ticker repeats the content.
            if (imMessage.chatType == 6) {
                content = imMessage.getActionTitle();
                tickText = content;
            } else {
                tickText = content;
            }


            Intent it;
            // An empty pushAction opens HoneyGotoDispatchActivity; otherwise the push action is
            // parsed as a URI and opened with ACTION_VIEW.
            if (!StringUtils.isNotEmpty((CharSequence) imMessage.pushAction)) {
                it = new Intent(context, HoneyGotoDispatchActivity.class);
            } else {
                it = new Intent(Intent.ACTION_VIEW, Uri.parse(imMessage.pushAction));
            }
            // The icon resource stored here is not passed to the builder; the icons come from
            // initBuilder.
            currentData = new NotificationData(0, title, content, tickText, it,
                    R.drawable.honey_app_icon_for_noti);
            this.builder
                    .setTitle(currentData.title)
                    .setText(StringUtils.nullToEmpty(currentData.message))
                    .setTicker(StringUtils.nullToEmpty(currentData.tickerText));

            if (currentData.iconRes < 1) {
                currentData.iconRes = R.drawable.honey_app_icon_for_noti;
            }


            if (currentData.intent != null) {

                currentData.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // The request code is used and then incremented: the first tap intent gets 0, the
                // next gets 1, counting across all three show methods.
                PendingIntent requestCode = PendingIntent.getActivity(context, this.requestCode++, currentData.intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                this.builder.setContentIntent(requestCode);

            }
        }
    }


    /**
     * Same flow as showImMessage for an HA message: the nick, or else the message title, becomes
     * the title, and the message text serves as both text and ticker.
     */
    public void showHaMessage(HACommonMessage imMessage) {
        if (imMessage != null) {

            String title = StringUtils.isEmpty((CharSequence) imMessage.getNick()) ? imMessage.getTitle() : imMessage.getNick();
            String content = imMessage.getMessage();
            String tickText = content;

            Intent it;
            // msg_goto plays the role that pushAction has in showImMessage.
            if (!StringUtils.isNotEmpty((CharSequence) imMessage.getMsg_goto())) {
                it = new Intent(context, HoneyGotoDispatchActivity.class);
            } else {
                it = new Intent(Intent.ACTION_VIEW, Uri.parse(imMessage.getMsg_goto()));
            }
            currentData = new NotificationData(0, title, content, tickText, it,
                    R.drawable.honey_app_icon_for_noti);
            this.builder
                    .setTitle(currentData.title)
                    .setText(StringUtils.nullToEmpty(currentData.message))
                    .setTicker(StringUtils.nullToEmpty(currentData.tickerText));

            if (currentData.iconRes < 1) {
                currentData.iconRes = R.drawable.honey_app_icon_for_noti;
            }


            if (currentData.intent != null) {

                currentData.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent requestCode = PendingIntent.getActivity(context, this.requestCode++, currentData.intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                this.builder.setContentIntent(requestCode);

            }
        }
    }

    /**
     * Applies caller-built data, which must not be null. If its intent is null, the builder keeps
     * the content intent from an earlier show call.
     */
    public void showData(NotificationData data) {
        currentData = data;
        this.builder
                .setTitle(currentData.title)
                .setText(StringUtils.nullToEmpty(currentData.message))
                .setTicker(StringUtils.nullToEmpty(currentData.tickerText));

        if (currentData.iconRes < 1) {
            currentData.iconRes = R.drawable.honey_app_icon_for_noti;
        }


        if (currentData.intent != null) {

            // addFlags changes the caller's Intent object itself.
            currentData.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent requestCode = PendingIntent.getActivity(context, this.requestCode++, currentData.intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            this.builder.setContentIntent(requestCode);

        }
    }

    /**
     * Runs once for the singleton. Sound, vibration, lights and icons set here carry over to every
     * later post, because the show methods only change title, text, ticker and content intent; the
     * "when" time is refreshed on each post.
     */
    private void initBuilder() {
        // The system default notification sound is set first, so it stays in place if looking up
        // the bundled push sound throws.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        builder.setSound(uri);
        try {
            Uri pushSoundUri = SoundPlayer.getInstance().getResourceUri(R.raw.push);
            builder.setSound(pushSoundUri);

        } catch (Exception er) {
        }

        // The pattern alternates off and on durations in milliseconds: wait 50, vibrate 100, pause
        // 500, vibrate 100.
        long[] vibrate = new long[]{50, 100, 500, 100};
        builder.setVibrate(vibrate);

        // Blue LED, 500 ms on and 1500 ms off; because both durations are nonzero, build adds
        // FLAG_SHOW_LIGHTS.
        builder.setLights(Color.BLUE, 500, 1500);
        lastTime = System.currentTimeMillis();
        builder.setWhen(lastTime);

        if (DeviceInfoUtil.isLollipopOrLater()) {
            builder.setSmallIcon(R.drawable.honey_app_icon_for_noti);
            builder.setIcon(R.drawable.honey_app_icon_for_noti);
        } else {
            builder.setSmallIcon(R.drawable.honey_app_icon_for_noti);
            builder.setIcon(R.drawable.honey_app_icon_for_noti);
        }
        // 设置通知详情图标
        int largeIconResId = Flags.enabled ? R.drawable.honey_app_icon_dev : R.drawable.honey_app_icon;
        // The bitmap is decoded once, and the same object is attached to every later notification.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconResId));

        // Sets FLAG_AUTO_CANCEL in the builder's flags, so a tapped notification is dismissed.
        builder.setAutoCancel(true);
    }

    /**
     * Call after a show method. The builder still holds the last content, so calling this twice
     * posts the same content twice under two ids.
     */
    public void postNotification() {
        lastTime = System.currentTimeMillis();
        builder.setWhen(lastTime);
        Notification notice = builder.build();
        if (notice != null) {
            try {
                // The id is recorded before notify, so it stays in the set even if posting throws.
                notifiedIds.add(baseNotifyId);
                notificationManager.notify(baseNotifyId++, notice);
            } catch (Throwable e) {
                logger.error(e);
            }
        }

    }

    public void cancelAll() {
        try {
            // Cancels only ids recorded by postNotification; notifications posted by other code
            // are left alone.
            for (Integer notifyId : notifiedIds) {
                this.notificationManager.cancel(notifyId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 改变某个app的Badge数量
     */
    private void updateBadge(int unReadCount) {
        try {
            // Negative counts are clamped, so -3 is sent as 0.
            if (unReadCount < 0) {
                unReadCount = 0;
            }

            //放入数量
            Intent newMessage = new Intent("com.smartisanos.launcher.new_message");
            // The broadcast carries this app's package name, a fixed launcher component class name
            // and the count; exceptions from sending are ignored.
            newMessage.putExtra("extra_packagename", context.getApplicationInfo().packageName);
            newMessage.putExtra("extra_componentname", "com.talvetra.momo.android.activity.WelcomeActivity");
            newMessage.putExtra("extra_message_count", unReadCount);
            context.sendBroadcast(newMessage);

        } catch (Exception e) {

        }
    }

    /**
     * Collects notification settings in fields that persist between builds and turns them into a
     * platform Notification in build. The setters return the builder for chaining, except
     * setContentIntent, setSmallIcon and setOngoing.
     */
    private static class NotificationBuilder {
        /**
         * Sentinel meaning setDefaults was never called, so build leaves the platform defaults
         * unchanged.
         */
        private static final int UNSET = -55;

        private CharSequence title;
        private CharSequence text;
        private int icon;
        private CharSequence ticker;
        private Bitmap largeIcon;
        private PendingIntent contentIntent;
        private Uri sound;
        private long[] vibratePattern;
        private int ledArgb, ledOnMs, ledOffMs;
        private int flags;
        private int priority;
        private int defaults = UNSET;
        /**
         * -1 means no number; in that case the pre-ICS path leaves the title as it is.
         */
        private int number = -1;
        private int smallIcon;
        private long when;


        private Context context;

        public NotificationBuilder(Context context) {
            this.context = context;
            this.when = System.currentTimeMillis();
        }

        public void setContentIntent(PendingIntent intent) {
            contentIntent = intent;
        }

        public NotificationBuilder setWhen(long when) {
            this.when = when;
            return this;
        }

        public NotificationBuilder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public NotificationBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public NotificationBuilder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public NotificationBuilder setNumber(int number) {
            this.number = number;
            return this;
        }

        public NotificationBuilder setTicker(CharSequence ticker) {
            this.ticker = ticker;
            return this;
        }

        public NotificationBuilder setLargeIcon(Bitmap b) {
            this.largeIcon = b;
            return this;
        }

        public void setSmallIcon(int resId) {
            this.smallIcon = resId;
        }

        public NotificationBuilder setSound(Uri sound) {
            this.sound = sound;
            return this;
        }

        public NotificationBuilder setVibrate(long[] pattern) {
            this.vibratePattern = pattern;
            return this;
        }

        public NotificationBuilder setLights(int argb, int onMs, int offMs) {
            this.ledArgb = argb;
            this.ledOnMs = onMs;
            this.ledOffMs = offMs;
            return this;
        }

        public NotificationBuilder setAutoCancel(boolean autoCancel) {
            return setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
        }

        public void setOngoing(boolean ongoing) {
            setFlag(Notification.FLAG_ONGOING_EVENT, ongoing);
        }

        public NotificationBuilder setDefaults(int defaults) {
            this.defaults = defaults;
            return this;
        }

        /**
         * Sets or clears only the mask bits. Starting from flags 0, setFlag(FLAG_AUTO_CANCEL,
         * true) leaves just that bit set, and a later false clears only that bit.
         */
        private NotificationBuilder setFlag(int mask, boolean value) {
            if (value) {
                flags |= mask;
            } else {
                flags &= ~mask;
            }
            return this;
        }

        public Notification build() {
            Notification notification;
            // ICS and later use the platform builder; older versions use NotificationCompat and
            // show the number in the title.
            if (DeviceInfoUtil.isIcsOrLater()) {
                Notification.Builder builder = new Notification.Builder(context);
                builder.setWhen(when);
                builder.setNumber(number);
                builder.setContentIntent(contentIntent);
                builder.setTicker(ticker);
                builder.setLargeIcon(largeIcon);
                builder.setSound(sound);
                builder.setVibrate(vibratePattern);
                builder.setLights(ledArgb, ledOnMs, ledOffMs);
                if (defaults != UNSET) {
                    builder.setDefaults(defaults);
                }

                builder.setContentTitle(title);
                builder.setContentText(text);
                builder.setSmallIcon(smallIcon);

                // On Jelly Bean and later, BigTextStyle shows the full text in the expanded view.
                if (DeviceInfoUtil.isJellyBeanOrLater()) {
                    Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
                    bigTextStyle.bigText(text);
                    builder.setStyle(bigTextStyle);
                }
                // build() exists from Jelly Bean onward; earlier ICS versions need
                // getNotification().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification = builder.build();
                } else {
                    notification = builder.getNotification();
                }
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                // A title "Chat" with number 3 becomes "Chat (3)".
                if (number != -1) {
                    StringBuilder t = new StringBuilder(title);
                    t.append(" ").append('(').append(number).append(')');
                    title = t;
                }
                builder.setWhen(when);
                builder.setNumber(number);
                builder.setContentIntent(contentIntent);
                builder.setTicker(ticker);
                builder.setLargeIcon(largeIcon);
                builder.setSound(sound);
                builder.setVibrate(vibratePattern);
                builder.setLights(ledArgb, ledOnMs, ledOffMs);
                if (defaults != UNSET) {
                    builder.setDefaults(defaults);
                }
                builder.setContentTitle(title);
                builder.setContentText(text);
                builder.setSmallIcon(smallIcon);
                notification = builder.build();
            }
            // Replaces the flags produced by the platform builder with the ones collected by
            // setFlag; the light flag is then added below if needed.
            notification.flags = flags;
            // 设置了灯光参数或默认灯光时，打开灯光标志
            if (ledOnMs != 0 && ledOffMs != 0) {
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }
            // UNSET (-55) has the DEFAULT_LIGHTS bit clear, so defaults that were never set do not
            // add the flag here.
            if ((defaults & Notification.DEFAULT_LIGHTS) != 0) {
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }
            return notification;
        }

    }


}
