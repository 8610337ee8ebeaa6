/*
 * Runs the welcome screen that asks for phone-state permission and leads into phone-number
 * registration. On create, PermissionUtil picks one of four callbacks. Two of them request
 * READ_PHONE_STATE and INTERNET with request code 0, and onRequestPermissionsResult handles the
 * answer. If any permission is denied, a dialog either asks again or relaunches this activity with
 * the "Exit me" extra so that it closes. The register button needs a live network. It opens
 * PhoneNumRegister, stores the Firebase token in the static notifytoken and, on Android O and
 * later, creates the default notification channel.
 */
package com.norvalio.parentapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.kirianov.multisim.MultiSimTelephonyManager;

public class MainActivity extends BaseActivity {
    PackageManager pm;
    ComponentName receiver;
    String Token;
    /**
     * Prefix for this screen's log tags; some calls append a suffix such as "isconnected".
     */
    static String TAG = "NORVALIO_{" + MainActivity.class.getName() + "}";
    private Toolbar toolbar;
    MultiSimTelephonyManager multiSimTelephonyManager;
    /**
     * Static, so other screens can read the token without an instance; it is set only when the
     * register button succeeds.
     */
    public static String notifytoken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ImageButton back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, LangPick.class);
                MainActivity.this.startActivity(myIntent);
                MainActivity.this.finish();
            }
        });
        // The negative button of the permission dialog relaunches this activity with this extra
        // set to true; that instance finishes at once and never installs the register listener or
        // checks permissions.
        final boolean exit = getIntent().getBooleanExtra("Exit me", false);
        if (exit) {
            MainActivity.this.finish();
        } else {

            Button register = findViewById(R.id.Next);
            // Both the ask and previously-denied callbacks use request code 0, which is the only
            // code onRequestPermissionsResult acts on.
            PermissionUtil.checkPermission(MainActivity.this, android.Manifest.permission.READ_PHONE_STATE, new PermissionUtil.PermissionAskListener() {

                @Override

                public void onPermissionAsk() {


                    ActivityCompat.requestPermissions(

                            MainActivity.this,

                            new String[]{
                                    android.Manifest.permission.READ_PHONE_STATE,
                                    android.Manifest.permission.INTERNET
                            },

                            0
                    );

                }

                @Override

                public void onPermissionPreviouslyDenied() {


                    ActivityCompat.requestPermissions(

                            MainActivity.this,

                            new String[]{
                                    android.Manifest.permission.READ_PHONE_STATE,
                                    android.Manifest.permission.INTERNET
                            },

                            0
                    );


                }

                @Override

                public void onPermissionDisabled() {


                    // When the permission is disabled nothing is requested; the user only sees a
                    // toast.
                    Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.permission_disabled), Toast.LENGTH_SHORT).show();

                }

                // Nothing to do here; the register button is wired up whatever the permission
                // state.
                @Override

                public void onPermissionGranted() {

                }

            });
            //Register Button Listener
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //continue only when a network connection is available
                    if (isNetworkAvailable(MainActivity.this)) {
                        Intent myIntent = new Intent(MainActivity.this, PhoneNumRegister.class);
                        MainActivity.this.startActivity(myIntent);
                        // finish() does not stop this handler, so the token lookup and channel
                        // setup below still run after the next screen is launched.
                        MainActivity.this.finish();
                        String token = FirebaseInstanceId.getInstance().getToken();
                        Log.d(TAG + "isconnected", "" + isNetworkAvailable(MainActivity.this));
                        notifytoken = token;
                        // NotificationChannel exists only from API 26, so older devices skip this
                        // block entirely.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Create channel to show notifications.
                            String channelId = getString(R.string.default_notification_channel_id);
                            String channelName = getString(R.string.default_notification_channel_name);
                            NotificationManager notificationManager =
                                    getSystemService(NotificationManager.class);
                            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                                    channelName, NotificationManager.IMPORTANCE_LOW));
                        }

                    } else {
                        // Without a network the user stays on this screen and can tap again.
                        Toast.makeText(MainActivity.this.getBaseContext(), MainActivity.this.getString(R.string.checkconnection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * True only when there is an active network that reports itself connected; no active network
     * gives false. PhoneNumRegister also calls this.
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 0) {


            // Grants are AND-ed together, so one denial makes the result false; e.g.
            // READ_PHONE_STATE denied and INTERNET granted gives false. An empty permissions array
            // skips the loop and stays true, so no dialog appears.
            Boolean isPermitted = true;

            for (int i = 0; i < permissions.length; i++) {


                // grantResults is parallel to permissions, so index i refers to the same
                // permission in both.
                int permitState = grantResults[i]; //Returns either PERMISSION_GRANTED / PERMISSION_DENIED

                isPermitted = isPermitted && permitState == PackageManager.PERMISSION_GRANTED;
            }


            if (!isPermitted) {
// Create an alert dialog
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
// Set the Alert Dialog Message
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setMessage(this.getString(R.string.you_wont_be_able_to_use_norvalio));

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Yes re-requests with code 0, so the answer comes back to this
                                // method and the dialog can repeat for as long as the user keeps
                                // denying.
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                                        android.Manifest.permission.READ_PHONE_STATE,
                                        android.Manifest.permission.INTERNET
                                }, 0);
                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // CLEAR_TOP removes activities above an existing MainActivity; the
                                // instance that receives this intent sees "Exit me" in onCreate
                                // and finishes.
                                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("Exit me", true);
                                MainActivity.this.startActivity(intent);
                                MainActivity.this.finish();
                            }
                        });

                alertDialog.show();
            }
        }
    }
}
