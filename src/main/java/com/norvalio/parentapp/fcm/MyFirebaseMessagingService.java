/*
 * Receives Firebase Cloud Messaging messages about students and turns each one into store updates
 * and at most one status-bar notification. onMessageReceived copies known payload keys into a
 * ServiceNotification. By its type code, it then edits the active-trip map, reads the student's
 * sound and show flags from the Store, or, for alarm messages, picks a matching alarm entry.
 * Messages flagged to show are recorded by handleNow, which appends history, counts pending items
 * and broadcasts them locally. They are then posted by sendNotification. The Store singleton is
 * the shared state, and its refresh is signalled last, after trips are saved.
 */
package com.norvalio.parentapp.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.norvalio.parentapp.FeedbackSuccess;
import com.norvalio.parentapp.MenuOptions;
import com.norvalio.parentapp.R;
import com.norvalio.parentapp.customdatatype.History;
import com.norvalio.parentapp.customdatatype.NotificationEntries;
import com.norvalio.parentapp.datastore.AlarmEntry;
import com.norvalio.parentapp.datastore.Store;
import com.norvalio.parentapp.datastore.TripEntry;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * In-process broadcaster for the "MyData" and "Mycount" intents. It is set in onCreate, which
     * the framework runs before any message callback, so handleNow and onMessageReceived can rely
     * on it.
     */
    private LocalBroadcastManager broadcaster;
    public static Context ctx;

    /**
     * Per-student list of boolean strings, replaced from the Store on each data message. Which
     * indexes each type reads is listed beside the type checks below.
     */
    HashMap<Integer, ArrayList<String>> childrenlist = new HashMap<Integer, ArrayList<String>>();

    /**
     * Store singleton, assigned on each data message and again in handleNow. It stays null for a
     * message without a data payload, but mRefresh then stays false, so notifyRefresh is never
     * reached.
     */
    Store store;

    @Override
    public void onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this);

    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        HashMap<Integer, ArrayList<History>> data = new HashMap<Integer, ArrayList<History>>();


        // Payload keys that are absent keep the constructor defaults, and withsound and notify
        // start false. So a type with no branch below shows nothing unless a later step sets
        // notify.
        ServiceNotification mynotification = new ServiceNotification();
        // Set only by branches that change trips or history. It triggers store.notifyRefresh as
        // the very last step.
        boolean mRefresh = false;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // The FCM data map holds strings only, so getInt accepts numeric text such as "128"
            // and throws JSONException for anything else. Each key has its own try, so one bad
            // value leaves only that field at its default.
            JSONObject jObjData = new JSONObject(remoteMessage.getData());


            try {
                if (jObjData.has("type"))
                    mynotification.type = jObjData.getInt("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (jObjData.has("studentID"))
                    mynotification.studentID = jObjData.getInt("studentID");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (jObjData.has("locationID"))
                    mynotification.locationID = jObjData.getInt("locationID");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (jObjData.has("tripID"))
                    mynotification.tripID = jObjData.getInt("tripID");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (jObjData.has("firstName"))
                    mynotification.studentFName = jObjData.getString("firstName");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (jObjData.has("lastName"))
                    mynotification.studentLName = jObjData.getString("lastName");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (jObjData.has("latitude"))
                    mynotification.latitude = jObjData.getString("latitude");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (jObjData.has("longitude"))
                    mynotification.longitude = jObjData.getString("longitude");
            } catch (JSONException e) {
                e.printStackTrace();
            }


            try {
                if (jObjData.has("message"))
                    mynotification.message = jObjData.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (jObjData.has("lastName"))
                    mynotification.studentLName = jObjData.getString("lastName");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (jObjData.has("tripDirection"))
                    mynotification.tripDirection = jObjData.getInt("tripDirection");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (jObjData.has("estimatedOn"))
                    mynotification.estimatedOn = jObjData.getString("estimatedOn");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (jObjData.has("arrivedOn"))
                    mynotification.arrivedOn = jObjData.getString("arrivedOn");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (jObjData.has("startedOn"))
                    mynotification.startedOn = jObjData.getString("startedOn");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (jObjData.has("completedOn"))
                    mynotification.completedOn = jObjData.getString("completedOn");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (jObjData.has("supervisorID"))
                    mynotification.supervisorID = jObjData.getInt("supervisorID");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (jObjData.has("createdOn"))
                    mynotification.createdOn = jObjData.getString("createdOn");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Store is obtained only inside this branch and in handleNow, so the trip and settings
            // work below needs a data payload.
            store = Store.getInstance(getApplicationContext());

            // Active trips keyed by the student id as a decimal string, e.g. student 17 under
            // "17". The branches below edit this map, and it is saved once at the end of this
            // block.
            HashMap<String, TripEntry> mytrips = store.getActiveTrips();


            // Settings are keyed by the integer student id, unlike the trip map.
            childrenlist = store.getNotificationsSettings();

            mynotification.isSystem = false;

            // Every branch that reads settings expects childrenlist to hold a list for studentID
            // long enough for its index, up to 15 for type 16. Boolean.parseBoolean yields true
            // only for "true" in any letter case, and false for anything else, including null.
            if (mynotification.type == 2) {
                // Indexes 2/3 apply to types 2 and 4. The pairs for the other types are 4/5 for 32
                // and 64, 6/7 for 128, 8/9 for 8 and 8192, 10/11 for 256, 12/13 for 512, and
                // 14/15 for 16.
                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(2)))) {
                    mynotification.withsound = true;
                } else {
                    mynotification.withsound = false;
                }

                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(3)))) {
                    mynotification.notify = true;
                } else {
                    mynotification.notify = false;
                }

            }

            // Same flags as type 2, but this type also requests a refresh.
            if (mynotification.type == 4) {
                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(2)))) {
                    mynotification.withsound = true;
                } else {
                    mynotification.withsound = false;
                }

                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(3)))) {
                    mynotification.notify = true;
                } else {
                    mynotification.notify = false;
                }
                mRefresh = true;
            }

            // Types 8 and 8192 share indexes 8/9. Type 8192 additionally drops the student's
            // active trip.
            if (mynotification.type == 8) {
                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(8)))) {
                    mynotification.withsound = true;
                } else {
                    mynotification.withsound = false;
                }

                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(9)))) {
                    mynotification.notify = true;
                } else {
                    mynotification.notify = false;
                }
                mRefresh = true;
            }

            if (mynotification.type == 16) {

                // Removing a key that is not present leaves the map unchanged, so this needs no
                // earlier check.
                mytrips.remove(mynotification.studentID + "");

                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(14)))) {
                    mynotification.withsound = true;
                } else {
                    mynotification.withsound = false;
                }

                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(15)))) {
                    mynotification.notify = true;
                } else {
                    mynotification.notify = false;
                }

                mRefresh = true;

            }

            if (mynotification.type == 8192) {

                mytrips.remove(mynotification.studentID + "");

                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(8)))) {
                    mynotification.withsound = true;
                } else {
                    mynotification.withsound = false;
                }

                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(9)))) {
                    mynotification.notify = true;
                } else {
                    mynotification.notify = false;
                }

                mRefresh = true;
            }

            // Types 32 and 64 share indexes 4/5 and, like type 2, leave mRefresh false.
            if (mynotification.type == 32) {
                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(4)))) {
                    mynotification.withsound = true;
                } else {
                    mynotification.withsound = false;
                }

                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(5)))) {
                    mynotification.notify = true;
                } else {
                    mynotification.notify = false;
                }

            }
            if (mynotification.type == 64) {
                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(4)))) {
                    mynotification.withsound = true;
                } else {
                    mynotification.withsound = false;
                }

                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(5)))) {
                    mynotification.notify = true;
                } else {
                    mynotification.notify = false;
                }

            }

            if (mynotification.type == 128) {
                // Stores the trip under the student's key with 1 as the third argument, replacing
                // any earlier entry for that student. Type 512 does the same with 2.
                mytrips.put(mynotification.studentID + "", new com.norvalio.parentapp.datastore.TripEntry(mynotification.tripID + "", mynotification.studentID + "", 1));

                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(6)))) {
                    mynotification.withsound = true;
                } else {
                    mynotification.withsound = false;
                }

                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(7)))) {
                    mynotification.notify = true;
                } else {
                    mynotification.notify = false;
                }
                mRefresh = true;
            }

            if (mynotification.type == 256) {
                mytrips.remove(mynotification.studentID + "");

                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(10)))) {
                    mynotification.withsound = true;
                } else {
                    mynotification.withsound = false;
                }

                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(11)))) {
                    mynotification.notify = true;
                } else {
                    mynotification.notify = false;
                }
                mRefresh = true;
            }

            if (mynotification.type == 512) {
                mytrips.put(mynotification.studentID + "", new com.norvalio.parentapp.datastore.TripEntry(mynotification.tripID + "", mynotification.studentID + "", 2));

                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(12)))) {
                    mynotification.withsound = true;
                } else {
                    mynotification.withsound = false;
                }

                if ((Boolean.parseBoolean(childrenlist.get(mynotification.studentID).get(13)))) {
                    mynotification.notify = true;
                } else {
                    mynotification.notify = false;
                }
                mRefresh = true;
            }

            // isSystem makes the block after the payload skip message text, history, broadcasts
            // and the notification itself. Only the trip removal and the refresh take effect.
            if (mynotification.type == 4096) {
                mytrips.remove(mynotification.studentID + "");

                mynotification.withsound = false;
                mynotification.notify = false;
                mynotification.isSystem = true;
                mRefresh = true;

            }

            if (mynotification.type == 16384) {

                try {
                    // Alarm messages carry their direction under "direction", overriding any
                    // tripDirection read above. If the key is missing or not numeric, the earlier
                    // value stays.
                    mynotification.tripDirection = jObjData.getInt("direction");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                HashMap<String, AlarmEntry> myAlarms = store.getAlarms();
                Iterator it = myAlarms.values().iterator();

                // the first enabled alarm for this student and direction decides sound and text
                while (it.hasNext()) {
                    AlarmEntry pair = (AlarmEntry) it.next();
                    // A match needs the alarm's type to equal the direction and its studentID to
                    // equal the payload's. A matching alarm that is switched off is passed over
                    // and the search continues.
                    if ((mynotification.tripDirection == pair.type)
                            && (pair.studentID == mynotification.studentID)) {

                        if ((pair.on)) {

                            String path = "android.resource://" + getPackageName() + "/";

                            if (pair.mute) {

                                mynotification.withsound = false;
                            } else {
                                mynotification.withsound = true;


                                // Sound indexes 0 to 6 pick alarm1 to alarm7, and any other value
                                // falls back to alarm1.
                                switch (pair.sound) {
                                    case 0:
                                        path += R.raw.alarm1;
                                        break;
                                    case 1:
                                        path += R.raw.alarm2;
                                        break;
                                    case 2:
                                        path += R.raw.alarm3;
                                        break;
                                    case 3:
                                        path += R.raw.alarm4;
                                        break;
                                    case 4:
                                        path += R.raw.alarm5;
                                        break;
                                    case 5:
                                        path += R.raw.alarm6;
                                        break;
                                    case 6:
                                        path += R.raw.alarm7;
                                        break;
                                    default:
                                        path += R.raw.alarm1;
                                        break;

                                }

                                // sendNotification keeps this URI for type 16384 instead of
                                // replacing it with the system tone.
                                mynotification.defaultSoundUri = Uri.parse(path);


                            }

                            // Only a matching enabled alarm sets notify, so with no match an alarm
                            // message shows nothing. studentFName becomes the notification title,
                            // e.g. the app name, " - ", then the alarm's student name.
                            mynotification.notify = true;
                            mynotification.studentFName = getString(R.string.app_name) + " - " + pair.studentName;
                            mynotification.mymessage = getString(R.string.enter_zone_message, pair.meters) + " " + getString(R.string.meter);
                            break;
                        }
                    }
                }

            }


            if (mynotification.message != null) {
                Log.d("", mynotification.message + "!!!!");
            }
            // Written back for every data message, even when no branch changed the map.
            store.setActiveTrips(mytrips);

        }

        // Also runs for messages without a data payload. Type then stays 0 and notify false, so
        // only the text is built and nothing is shown.
        if (!mynotification.isSystem) {

            if(mynotification.type != 16384){
                // If the type's stored payload text is empty, the server's message is used after
                // the title, giving "title: message". Otherwise the type's own payload text
                // follows the title.
                if ((NotificationEntries.getnotificationpayload(mynotification.type, this)).equals("")) {
                    mynotification.mymessage = NotificationEntries.gettitlenotification(mynotification.type, this) + ": " + mynotification.message;
                } else {
                    mynotification.mymessage = NotificationEntries.gettitlenotification(mynotification.type, this) + ": " + NotificationEntries.getnotificationpayload(mynotification.type, this);
                }
            }



            // No branch above sets notify for type 1, so it is posted only here, always with
            // sound. FeedbackSuccess is then started with the student and trip extras. NEW_TASK is
            // required to start an activity from a service context.
            if (mynotification.type == 1) {

                Intent dialogintent = new Intent(this, FeedbackSuccess.class);

                mynotification.withsound = true;
                Log.d("tripid", mynotification.tripID + "");
                sendNotification(mynotification);
                dialogintent.putExtra("fname", mynotification.studentFName);
                dialogintent.putExtra("studentID", mynotification.studentID);
                dialogintent.putExtra("locationID", mynotification.locationID);
                dialogintent.putExtra("tripID", mynotification.tripID);
                dialogintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                startActivity(dialogintent);

            }


            if (mynotification.notify) {


                // Alarm messages are posted but are neither added to history nor broadcast.
                if(mynotification.type != 16384){
                    Intent intent = new Intent("MyData");
                    // handleNow must run before the broadcast, since it assigns the sequence id
                    // and saves the entry that the "newdata" map carries.
                    data = handleNow(mynotification);
                    intent.putExtra("newdata", data);
                    // LocalBroadcastManager.sendBroadcast returns whether any receiver registered
                    // for "MyData" got the intent.
                    mynotification.sending = broadcaster.sendBroadcast(intent);
                }
                sendNotification(mynotification);

            }

        }


        // Signalled after setActiveTrips, so listeners read the saved trips.
        if (mRefresh) {
            store.notifyRefresh();

        }

    }

    /**
     * Appends the notification to the stored per-student history and increments that student's
     * pending count. It then broadcasts the selected child's count and returns the whole updated
     * history map. The Store's selected student id must be numeric, or Integer.parseInt throws
     * NumberFormatException.
     */
    private HashMap<Integer, ArrayList<History>> handleNow(ServiceNotification notification) {
        HashMap<Integer, ArrayList<History>> data = new HashMap<Integer, ArrayList<History>>();
        HashMap<Integer, Integer> mypendings;
        int pendings = 1;

        store = Store.getInstance(getApplicationContext());
        notification.childID = Integer.parseInt(store.getSelectedStudentID());
        // One fresh sequence number serves as both the entry id and the History id.
        notification.id = store.nextSequence();
        data = store.getNotifications();
        mypendings = store.getPendingNotifications();

        NotificationEntries myentry = new NotificationEntries(notification.id);
        myentry.setparameters(notification.longitude, notification.latitude, notification.type, notification.studentID, notification.locationID, notification.studentFName, notification.studentLName, notification.message, notification.tripDirection, notification.estimatedOn, notification.arrivedOn, notification.startedOn, notification.completedOn, notification.supervisorID, notification.createdOn, getApplicationContext());
        // A student with no pending entry starts at 1, and an existing count of 3 becomes 4.
        if (mypendings.containsKey(notification.studentID)) {
            pendings = mypendings.get(notification.studentID);
            pendings++;
        }
        mypendings.put(notification.studentID, pendings);

        History message = new History(myentry.getID(), NotificationEntries.gettitlenotificationStore(myentry.getType(), getApplicationContext()), myentry.timeConverter("", 4), myentry.getimage(myentry.getType()), myentry.timeConverter("", 2), myentry.timeConverter("", 1), myentry.timeConverter("", 3), myentry.getPayload());
        // A student's first entry starts a new list, and later entries are appended in arrival
        // order.
        if (data.containsKey(notification.studentID)) {
            data.get(notification.studentID).add(message);
            data.put(notification.studentID, data.get(notification.studentID));
        } else {

            ArrayList<History> histlist = new ArrayList<History>();
            histlist.add(message);
            data.put(notification.studentID, histlist);
        }
        // Both maps are saved before the count broadcast, so a receiver reading the Store already
        // sees the new entry.
        store.setNotifications(data);
        store.setPendingNotifications(mypendings);


        Intent intent = new Intent("Mycount");
        int childcount = 0;

        // The count sent belongs to the student currently selected in the app, which may differ
        // from the student this message is about. It is 0 when that student has nothing pending.
        if (mypendings.containsKey(notification.childID)) {
            childcount = mypendings.get(notification.childID);
        }

        intent.putExtra("count", childcount);
        broadcaster.sendBroadcast(intent);

        return data;
    }

    /**
     * Posts one notification whose tap opens MenuOptions for the message's student. The sound is
     * chosen from the type and the withsound flag.
     */
    private void sendNotification(ServiceNotification notification) {


        Random r = new Random();

        // Assign random integer to notification id
        int id = (int) System.currentTimeMillis() + r.nextInt();

        Intent notificationIntent = new Intent(getApplicationContext(), MenuOptions.class);
        // CLEAR_TOP removes any activities above an existing MenuOptions in its task. NEW_TASK is
        // needed because the intent is started from outside an activity.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // BUSMAP is added only for alarm messages.
        if(notification.type == 16384){
            notificationIntent.putExtra("BUSMAP","TRUE");
        }

        notificationIntent.putExtra("SELECTSTUDENT", "" + notification.studentID);

        // Passing the notification id as request code keeps each PendingIntent distinct. Without
        // that, FLAG_UPDATE_CURRENT would overwrite the SELECTSTUDENT extra of an earlier
        // notification still on screen.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                id,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Type 1 with sound plays busical, and other types with sound play the system notification
        // tone. Type 16384 keeps the alarm URI chosen earlier. Any notification without sound gets
        // the silent resource instead of no sound.
        if (notification.withsound) {
            if (notification.type == 1)
            {
                notification.defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.busical);
            } else if(notification.type != 16384){
                notification.defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        } else {
            notification.defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.silent);
        }

        NotificationChannel mChannel=null;
        // A new channel id per notification, since on Android 8 and later a channel's sound cannot
        // change after creation. Each notification therefore gets a channel carrying its own
        // sound, named after its title.
        String CHANNEL_ID = ""+System.currentTimeMillis();
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationCompat.Builder notificationBuilder;
        // On Android 8 and later, the channel's sound and importance govern; the builder's
        // priority and sound matter only on older versions.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            AudioAttributes att = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            mChannel = new NotificationChannel(CHANNEL_ID, notification.studentFName, importance);
            mChannel.setDescription(notification.mymessage);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setSound(notification.defaultSoundUri, att);

            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(notification.studentFName)
                    .setContentText(notification.mymessage)
                    .setChannelId(CHANNEL_ID)
                    .setAutoCancel(true)
                    .setSound(notification.defaultSoundUri)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(notificationPendingIntent);

        }else{
            notificationBuilder = new NotificationCompat.Builder(this)


                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(notification.studentFName)
                    .setContentText(notification.mymessage)
                    .setAutoCancel(true)
                    .setSound(notification.defaultSoundUri)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(notificationPendingIntent);

        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // The channel must be registered before notify, because Android 8 and later do not
            // show a notification whose channel does not exist.
            if(mChannel!=null) {
                notificationManager.createNotificationChannel(mChannel);
            }
            Log.e(TAG, "sendNotification: android8");
        }



        // The id is the low 32 bits of the current time plus a random int, wrapping on overflow.
        // The same value was used as the PendingIntent request code above.
        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());

    }

    /**
     * From Lollipop on, small icons are drawn from their alpha channel only, so the transparent
     * logo is used there and the full logo before.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.logo_transparent : R.drawable.logo;
    }


    /**
     * Mutable holder that carries one message from payload parsing through handleNow and
     * sendNotification. sendNotification also writes defaultSoundUri into it.
     */
    private static class ServiceNotification {
        long id;
        int type;
        int studentID;
        int locationID;
        String latitude;
        String longitude;
        String studentFName;
        String studentLName;
        String message;
        String extraData;
        int tripDirection;
        String estimatedOn;
        String arrivedOn;
        String startedOn;
        String completedOn;
        int supervisorID;
        String createdOn;
        boolean withsound;
        boolean notify;
        int tripID;
        Uri defaultSoundUri;
        String mymessage;
        int childID;
        boolean sending;
        boolean isSystem;

        /**
         * Strings start empty, so absent payload keys reach NotificationEntries and the
         * notification as "" rather than null. mymessage, defaultSoundUri and extraData start
         * null. withsound, notify, sending, tripID and childID keep Java's false and 0.
         */
        public ServiceNotification() {
            this.id = 0;
            this.type = 0;
            this.studentID = 0;
            this.locationID = 0;
            this.studentFName = "";
            this.studentLName = "";
            this.message = "";
            this.tripDirection = 0;
            this.estimatedOn = "";
            this.latitude = "";
            this.createdOn = "";
            this.longitude = "";
            this.arrivedOn = "";
            this.startedOn = "";
            this.completedOn = "";
            this.supervisorID = 0;
            this.isSystem = false;

        }
    }
}
