/*
 * Drives PushService with PushMessage objects and tokens, as its native channel would, and checks
 * what reaches the app. That covers broadcasts to a receiver registered for app key 15, activities
 * opened by the app's own push receiver, notifications for simple broadcast messages, and the
 * register request sent when the channel comes up. No native library is loaded in the tests, so
 * setUp gives the service its Push2AppMsgSender by hand. Message bodies are built with
 * Marshallable in the layout the service parses.
 */
package com.yy.pushsvc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.global.JumpDialogActivity;
import com.yy.pomodoro.activity.main.MainActivity;
import com.yy.pomodoro.activity.schedule.ScheduleActivity;
import com.yy.pushsvc.msg.EventType;
import com.yy.pushsvc.msg.PushChannelState;
import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.sm.StateConnecting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    /** The app side of the SDK: what an app's YYPushMsgBroadcastReceiver subclass is handed. */
    static final class AppReceiver extends YYPushMsgBroadcastReceiver {
        /**
         * payloads and tokens are appended in arrival order, while uid and msgID keep only the
         * last message's values.
         */
        final List<String> payloads = new ArrayList<String>();
        final List<String> tokens = new ArrayList<String>();
        long uid;
        long msgID;

        @Override
        public void onPushMessageReceived(long uid, long msgID, byte[] message, Context context) {
            this.uid = uid;
            this.msgID = msgID;
            // The payload bytes become a String in the platform charset.
            payloads.add(new String(message));
        }

        @Override
        public void onTokenReceived(byte[] token, Context context) {
            tokens.add(new String(token));
        }
    }

    /** The service as the native channel sees it: each request it sends is kept. */
    public static final class RecordingService extends PushService {
        final List<String> sent = new ArrayList<String>();

        @Override
        public NetworkTransceiver getNetworkTransceiver() {
            // The transceiver is built with null and only sendRequest is overridden, so requests
            // are recorded instead of sent.
            return new NetworkTransceiver(null) {
                @Override
                public void sendRequest(int type, byte[] body) {
                    // ISO-8859-1 maps each byte to one char, so a string inside the raw body can
                    // be found with contains.
                    sent.add(new String(body, java.nio.charset.StandardCharsets.ISO_8859_1));
                }
            };
        }
    }

    private Context context;
    private PushService service;
    private AppReceiver receiver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Built through Robolectric so the service's onCreate runs.
        service = Robolectric.buildService(PushService.class).create().get();
        // No native library here: the service stays inert, so the test hands it its sender.
        assertNull(PushService.instance());
        assertFalse(PushMgr.getInstace().getLoadLibrary());
        service.setPush2AppSender(new Push2AppMsgSender(service));

        receiver = new AppReceiver();
        // The receiver listens on the action string derived from app id 15, the key the test
        // messages carry.
        context.registerReceiver(receiver, new IntentFilter(CommonHelper.getAppKeyStringByAppID(15)));
    }

    @Test
    public void aMessageForTheAppReachesItsReceiverOnceEvenWhenDeliveredTwice() {
        String json = "{\"type\":\"sys\",\"seqId\":7,\"data\":{\"uid\":42,\"msg\":\"hello\"}}";
        PushMessage msg = message(15, 1001L, 0, body("title", "desc", json.getBytes()));

        // The same message object is handled twice; the receiver must see it once.
        service.handlePushMessage(msg);
        service.handlePushMessage(msg);
        // Broadcasts are delivered on the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, receiver.payloads.size());
        assertEquals(json, receiver.payloads.get(0));
        // Both the JSON data and the PushMessage carry uid 42, so this check holds whichever one
        // the service reads.
        assertEquals(42L, receiver.uid);
        assertEquals(1001L, receiver.msgID);
    }

    @Test
    public void theAppsManifestReceiverTakesTheBroadcastTheServiceSends() {
        Intent sent = new Intent(CommonHelper.getAppKeyStringByAppID(15)).setPackage(context.getPackageName());
        // The intent is limited to the app's package, so only receivers declared in its manifest
        // match.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(sent, 0);
        assertEquals(1, receivers.size());
        assertEquals("com.yy.pomodoro.receiver.PushMessageReceiver", receivers.get(0).activityInfo.name);
    }

    @Test
    public void theAppsPushReceiverOpensTheSystemPromptOfASysMessage() {
        String json = "{\"mtype\":1,\"seqId\":8,\"data\":{\"uid\":0,\"msg\":\"Server upkeep tonight\"}}";
        // An mtype of 1 with a msg opens SystemPromptActivity carrying that msg as an extra.
        service.handlePushMessage(message(15, 1002L, 0, body("title", "desc", json.getBytes())));
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.yy.pomodoro.activity.global.SystemPromptActivity", opened.getComponent().getClassName());
        assertEquals("Server upkeep tonight", opened.getStringExtra("msg"));
    }

    @Test
    public void aJumpPushOverTheMainScreenOpensTheJumpDialogWhoseGoOpensTheSchedule() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Starts from building MainActivity are cleared so the next started activity is the one
        // the push opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        String json = "{\"mtype\":3,\"seqId\":9,\"data\":{\"uid\":0,\"msg\":\"Make your week's schedule\",\"jump\":1}}";
        service.handlePushMessage(message(15, 1003L, 0, body("title", "desc", json.getBytes())));
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JumpDialogActivity.class.getName(), opened.getComponent().getClassName());
        JumpDialogActivity dialog = Robolectric.buildActivity(JumpDialogActivity.class, opened).setup().get();
        assertEquals("Make your week's schedule", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        // Pressing btn_punch on the jump dialog starts ScheduleActivity.
        dialog.findViewById(R.id.btn_punch).performClick();
        assertEquals(ScheduleActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTokenReachesEveryRegisteredApp() {
        // The app is registered before the token is set, which is the order this test covers.
        service.onAppRegister(15);
        service.setTokenID("token-abc");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, receiver.tokens.size());
        assertEquals("token-abc", receiver.tokens.get(0));
    }

    @Test
    public void aTokenTheServerTakesBackIsClearedAndNotSentToTheApps() {
        service.onAppRegister(15);
        service.setTokenID("token-abc");
        // A null token clears the stored one without a second broadcast, so the receiver still
        // holds only the first token.
        service.setTokenID(null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, receiver.tokens.size());
        assertNull(service.getTokenID());
    }

    @Test
    public void theAppsAreRegisteredWithTheTokenWhenTheChannelComesUp() {
        RecordingService connecting = Robolectric.buildService(RecordingService.class).create().get();
        connecting.setPush2AppSender(new Push2AppMsgSender(connecting));
        connecting.onAppRegister(15);
        connecting.setTokenID("token-abc");
        PushChannelState up = new PushChannelState();
        up.state = 1;

        // Handing the channel-state event to StateConnecting makes the service send exactly one
        // request, and it carries the stored token.
        new StateConnecting().handleEvent(connecting, EventType.EVENT_CHANNEL_STATE, up);

        assertEquals(1, connecting.sent.size());
        assertTrue(connecting.sent.get(0).contains("token-abc"));
    }

    @Test
    public void aSimpleBroadcastMessageBecomesANotificationAndNotAnAppMessage() {
        // App key 0, message type 1 and a null payload make the service show a notification from
        // title and description instead of broadcasting to app 15.
        service.handlePushMessage(message(0, 2002L, 1, body("Focus", "Time to plant a tree", null)));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Focus", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Time to plant a tree", shadowOf(shown.get(0)).getContentText().toString());
        // No payload reaches the app receiver.
        assertEquals(0, receiver.payloads.size());
    }

    /**
     * Every message built here has uid 42.
     */
    private static PushMessage message(int appKey, long msgID, int msgType, byte[] body) {
        PushMessage msg = new PushMessage();
        msg.appKey = appKey;
        msg.uid = 42L;
        msg.msgID = msgID;
        msg.msgType = msgType;
        msg.msgBody = body;
        return msg;
    }

    /** The body as the server sends it (InternalServiceBroadcastMsg): title, description, payload. */
    private static byte[] body(final String title, final String description, final byte[] payload) {
        // Fields are pushed in the order the service reads them (title, description, payload), and
        // super.marshall then returns the pushed bytes.
        return new Marshallable() {
            @Override
            public byte[] marshall() {
                pushString16(title);
                pushString16(description);
                pushBytes(payload);
                return super.marshall();
            }
        }.marshall();
    }
}
