/*
 * Shows one school's name, address, description and logo, and lets the parent email or phone the
 * school or open the feedback screen. The school and its id sit in static fields that
 * setSchoolDetails fills from a child item before this screen starts, so every instance reads the
 * same values. onCreate closes the screen at once when no school is set. The logo loads in a
 * background task from a URL built from the school's logo path. The toolbar back button and the
 * back key both end the screen with RESULT_OK and an "empty" extra of "0".
 */
package com.norvalio.parentapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalio.parentapp.data.model.Items;
import com.norvalio.parentapp.data.model.School;
import com.norvalio.parentapp.data.remote.ApiUtils;
import com.norvalio.parentapp.datastore.Store;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SchoolDetails extends BaseActivity {

	/**
	 * Log tag prefix; the methods below append a suffix such as "CDA" or "src" to it.
	 */
	static String TAG = "NORVALIO_{" + SchoolDetails.class.getName() + "}";
    Store store;
    int childID;
	// Views in the layout
	ImageView logo;
	TextView schoolname;
	TextView schooladdress;
	TextView schooldescription;
	ImageView ivEmailUs;
    ImageView ivCallUs;

    ImageView ivFeedBack;

	/**
	 * Static, so it is shared by every instance; written only by setSchoolDetails and read by
	 * onCreate and the email and call handlers.
	 */
	static School myschool;
	/**
	 * School id that the feedback button passes on under the "sid" extra.
	 */
	static int sid;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_details);

        store = Store.getInstance(this.getApplicationContext());
        // The stored student id must be a decimal number string, or parseInt throws
        // NumberFormatException and the screen fails to start.
        childID=Integer.parseInt(store.getSelectedStudentID());

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(R.string.school_details);

		// Initialize the view elements / member fields
		schoolname = (TextView) findViewById(R.id.SchoolName);
		schooladdress = (TextView) findViewById(R.id.SchoolAddress);
		schooldescription = (TextView) findViewById(R.id.Description);
		logo = (ImageView) findViewById(R.id.logo);

		// The logo is requested only when a school has been set. The request URL is the server
		// path followed by the school's logo path. Without a school, e.g. after the process was
		// recreated, there is nothing to show and the screen closes.
		if(myschool!=null) {
			new ImageLoadTask(ApiUtils.server("http://203.0.113.10/school/web/")+myschool.getLogoPath(), logo).execute();
		} else {
			finish();
			return;
		}
		schoolname.setText(myschool.getName());
		// The address is parsed as HTML, so markup in it renders as formatting rather than as
		// text.
		schooladdress.setText(Html.fromHtml(myschool.getAddress(SchoolDetails.this)));

		// Lets a long description scroll inside its own TextView instead of stretching the layout.
		schooldescription.setMovementMethod(new ScrollingMovementMethod());
		schooldescription.setText(myschool.getDescription());

        ImageButton btnActionBarBack =(ImageButton)findViewById(R.id.btnActionBarBack);
        btnActionBarBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("empty", "0");
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });

        ivEmailUs = (ImageView) findViewById(R.id.ivEmailUs);
        ivCallUs = (ImageView) findViewById(R.id.ivCallUs);

        ivFeedBack = (ImageView) findViewById(R.id.ivFeedback);

        ivEmailUs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_SEND with the message/rfc822 type offers only apps that handle mail; the
                // school's address fills the recipient field.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{myschool.getEmail()});
                try {
                    // The chooser throws ActivityNotFoundException when no app can take the
                    // intent, and the catch turns that into a short toast.
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(SchoolDetails.this, R.string.there_is_no_mail_clients_installed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        ivCallUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The URI puts "+" before the stored number, so the number is expected without a
                // plus of its own. ACTION_DIAL only opens the dialer with the number filled in, so
                // no call permission is needed.
                Uri number = Uri.parse("tel:+"+myschool.getFixedNo());
                Intent dial = new Intent(Intent.ACTION_DIAL,number);
                startActivity(dial);

            }
        });
        ivFeedBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(SchoolDetails.this, Feedback.class);
                // Feedback receives the static school id, not a value read from the Store.
                i.putExtra("sid",sid);
                startActivity(i);
            }
        });
	}

    // Override the default onKeyDown() handler to detect when the user presses
    // the Back button.  Return 'true' if you handle the event, else pass it onto the
    // normal Back button handler by returning 'super.onKeyDown()'
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 limits this to the first event of a held key. Both back routes then
        // share onBackPressed.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Log.d(TAG + "CDA", "onKeyDown Called");
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG + "CDA", "onBackPressed Called");
        // super is not called. The result is set before finish() so the caller receives RESULT_OK
        // with the extra.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("empty", "0");
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

	/**
	 * Must be called before this activity starts. The school it stores stays in place for later
	 * instances until the next call.
	 */
	public static void setSchoolDetails(Items child) {

		myschool = child.getSchool();
        sid=child.getSchoolID();
	}

	/**
	 * Blocking download of an image, returning null if the connection or read throws IOException.
	 * Android rejects network calls on the main thread, so this must run on a worker thread.
	 */
	public static Bitmap getBitmapFromURL(String src) {

		Bitmap bitmap = null;
		try {
			Log.e(TAG + "src", src);
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			// decodeStream also returns null when the bytes are not a decodable image.
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();

			Log.e(TAG + "Bitmap", "returned");
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG + "Exception", e.getMessage());
		}
		return bitmap;
	}
}
