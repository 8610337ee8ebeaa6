/*
 * Shows the selected student's name, school, class and profile picture, and lets the user replace
 * the picture with a camera shot, a gallery pick or the gender-based default avatar. The student
 * comes from the shared Store. Each picture change is compressed to PNG, Base64-encoded into the
 * student's image field and written back with store.updateStudent, and onCreate decodes that same
 * string on the next visit. The camera choice first passes a runtime permission check, and
 * onRequestPermissionsResult starts the capture once CAMERA is granted. Leaving through the
 * toolbar back button or the system back key returns RESULT_OK with an imgsrc extra of "0".
 */
package com.norvalio.parentapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalio.parentapp.datastore.Store;
import com.norvalio.parentapp.datastore.StudentEntry;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;

public class ChildOneDetails extends BaseActivity {
    /**
     * Empty string when no student is selected; read only by log calls.
     */
    String childID;
    /**
     * Prefix for log tags; each log call appends its own suffix to it.
     */
    static String TAG = "NORVALIO_{" + ChildOneDetails.class.getName() + "}";
    /**
     * Request code for the camera capture, matched again in onActivityResult.
     */
    static final int CAMERA_REQUEST = 1888;
    ImageView cameraBtn;
    CircleImageView profile_img;
    TextView tvStudentName;
    TextView tv_school_name;
    TextView tv_student_class;
    /**
     * Request code for the gallery pick, matched in onActivityResult; static but not final, so it
     * can be reassigned.
     */
    static int SELECT_PICTURE = 1;
    /**
     * Stored Base64 picture of the student, empty when there is none, in which case a default
     * avatar is shown.
     */
    String imagepath;
    Store store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_one_details);
        store = Store.getInstance(getApplicationContext());
        // May be null, so the two fields below fall back to empty strings and the log call and the
        // later isEmpty check still work.
        final StudentEntry selectedStudent = store.getSelectedStudent();
        childID = selectedStudent == null ?  "" : selectedStudent.id;
        imagepath = selectedStudent == null ?  "" : selectedStudent.image;
        Log.d(TAG + "imageInDetailsOnCreate", childID);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        TextView actionBarTitle = (TextView) findViewById(R.id.title);
        actionBarTitle.setText(getString(R.string.student_details));
        ImageButton btnActionBarBack = (ImageButton) findViewById(R.id.btnActionBarBack);
        // Gives the same result and extra as onBackPressed, so the calling screen sees one outcome
        // whichever back control is used.
        btnActionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("imgsrc", "0");
                setResult(Activity.RESULT_OK,resultIntent);
                finish();

            }
        });
        // Without a selected student there is nothing to show; only the back button works.
        if (selectedStudent == null)
            return;

        tvStudentName = (TextView) findViewById(R.id.tv_student_name);
        tvStudentName.setText(selectedStudent.name);
        tv_school_name = (TextView) findViewById(R.id.tv_school_name);
        tv_school_name.setText(selectedStudent.schoolName);

        tv_student_class = (TextView) findViewById(R.id.tv_student_class);
        String classNumber;
        // Throws NumberFormatException if grade is not numeric. Grades 1 to 12 index grades[grade
        // - 1], so grade 3 shows grades[2].
        int grade = Integer.parseInt(selectedStudent.grade);
        final String[] grades = getResources().getStringArray(R.array.grades);
        // Grades above 12 map to the special entries at the end of the array
        if(grade > 12){
            // 100 picks grades[12] and 101 picks grades[13]; any other value above 12, such as
            // 105, picks grades[14]. The array therefore needs at least 15 entries.
            if(grade == 100)
                classNumber = grades[12];
            else if(grade == 101)
                classNumber = grades[13];
            else
                classNumber = grades[14];
        }else
            classNumber = grades[grade - 1];
        // Produces text such as "<grade label> (<className>) ", including the trailing space.
        tv_student_class.setText(classNumber + " (" + selectedStudent.className + ") ");

        profile_img = (CircleImageView) findViewById(R.id.imgViewStudentDefaultSettings);

        // A stored picture takes priority; otherwise gender "1" gives the male default and any
        // other number gives the female one.
        if (!imagepath.isEmpty()){
            profile_img.setImageBitmap(decodeBase64(imagepath));}
        else {
            if (Integer.parseInt(selectedStudent.gender) == 1){
                profile_img.setImageResource(R.mipmap.student_male_default);}
            else {
                profile_img.setImageResource(R.mipmap.student_female_default);
            }
        }

        cameraBtn = (ImageView) findViewById(R.id.camera_btn_student);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap, and each of its buttons cancels it before
                // acting.
                Dialog dialog1 = new Dialog(ChildOneDetails.this);
                dialog1.setContentView(R.layout.dialog_image_settings);
                Button btnTakePhoto = (Button) dialog1.findViewById(R.id.btnCameraTakePhoto);
                Button btnUploadPhoto = (Button) dialog1.findViewById(R.id.btnGalleryUpload);
                Button btnUseAvatar = (Button) dialog1.findViewById(R.id.btnUseAvatar);
                Button btnCancel = (Button) dialog1.findViewById(R.id.btnCancelImageSettings);

                btnTakePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.cancel();

                        // Both the first ask and the previously denied case request CAMERA with
                        // request code 0, which onRequestPermissionsResult handles. A disabled
                        // permission only shows a toast, and an already granted one starts the
                        // capture at once.
                        PermissionUtil.checkPermission(ChildOneDetails.this, Manifest.permission.CAMERA, new PermissionUtil.PermissionAskListener() {
                            @Override
                            public void onPermissionAsk() {
                                ActivityCompat.requestPermissions(ChildOneDetails.this, new String[]{Manifest.permission.CAMERA}, 0);
                            }
                            @Override
                            public void onPermissionPreviouslyDenied() {
                                ActivityCompat.requestPermissions(ChildOneDetails.this, new String[]{Manifest.permission.CAMERA}, 0);
                            }
                            @Override
                            public void onPermissionDisabled() {
                                Toast.makeText(ChildOneDetails.this,getString(R.string.permission_disabled), Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onPermissionGranted() {
                                // No output URI is given, so the camera app returns a small bitmap
                                // in the "data" extra, which onActivityResult reads.
                                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(cameraIntent, CAMERA_REQUEST);
                            }
                        });
                    }
                });
                btnUploadPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.cancel();
                        // The picked image comes back as a content URI in the result, handled
                        // under SELECT_PICTURE.
                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        );
                        startActivityForResult(i, SELECT_PICTURE);
                    }
                });
                btnUseAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.cancel();
                        Log.d(TAG + "imageindetailsav",  "" + childID);
                        // Clearing the image to an empty string makes onCreate fall back to the
                        // default avatar on later visits as well.
                        selectedStudent.image = "";
                        store.updateStudent(selectedStudent);
                        if (Integer.parseInt(selectedStudent.gender) == 1){
                            profile_img.setImageResource(R.mipmap.student_male_default);}
                        else {
                            profile_img.setImageResource(R.mipmap.student_female_default);
                        }
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog1.cancel();
                    }
                });
                dialog1.show();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (Integer.parseInt(Build.VERSION.SDK)  > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Log.d(TAG + "CDA", "onKeyDown Called");
            onBackPressed();
            result = true;
        }
        else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG + "CDA", "onBackPressed Called");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("imgsrc", "0");
        setResult(Activity.RESULT_OK,resultIntent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      final StudentEntry selectedStudent = store.getSelectedStudent();
        if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
            // The MediaStore path serves only as a check; a null path skips saving, and the image
            // itself is loaded from the URI.
            final String path = getPathFromCameraData(data, this);
            Log.i(TAG+"PICTURE", "Path: " + path );
            if (path != null) {
                // The URI is shown first and then read back through the view's drawing cache, so
                // the stored bitmap is the view's rendered content rather than the original file.
                profile_img.setImageURI(data.getData());
                profile_img.buildDrawingCache();
                Bitmap bitmap = profile_img.getDrawingCache();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect; Base64.DEFAULT
                // matches the flag 0 used by decodeBase64.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] image = stream.toByteArray();
                String imageEncoded = Base64.encodeToString(image, Base64.DEFAULT);

                // Decodes the just-encoded bytes and shows that bitmap, so the view displays the
                // same content that was stored.
                Bitmap d = BitmapFactory.decodeByteArray(image, 0, image.length);
                profile_img.setImageBitmap(d); //The image is SET here
                Log.d(TAG + "imagedetails",  "" + childID);
                selectedStudent.image = imageEncoded;
                store.updateStudent(selectedStudent);
                Log.d(TAG+"Image Log:", imageEncoded );
            }

        }

        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // Reads the thumbnail bitmap returned by the capture intent; a null bitmap leaves the
            // stored picture unchanged and only shows a toast.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            if(photo != null) {
                profile_img.setImageBitmap(photo);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] image = stream.toByteArray();
                String imageEncoded = Base64.encodeToString(image, Base64.DEFAULT);
                Log.d(TAG + "imagedetails",  "" + childID);
                selectedStudent.image = imageEncoded;
                store.updateStudent(selectedStudent);
                Log.d(TAG+"Image Log:", imageEncoded );
            }else {
                Toast.makeText(this, R.string.choosewell, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Looks up the MediaStore DATA column for the result URI, moves to the first row and returns
     * that column's string. The cursor is closed before returning.
     */
    public static String getPathFromCameraData(Intent data, Context context) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null,
                null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        return picturePath;
    }

    /**
     * Flag 0 is Base64.DEFAULT. BitmapFactory returns null when the decoded bytes are not an image
     * it can read.
     */
    public  static Bitmap decodeBase64(String input) 
   {
        byte[] decodedByte = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: {
                for(int i = 0; i < permissions.length; i++){
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    if(permission.equals(Manifest.permission.CAMERA)){
                        if(grantResult == PackageManager.PERMISSION_GRANTED) {
                            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(cameraIntent, CAMERA_REQUEST);
                        }  else {
                            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                            // The title feature has to be set before show, so it goes here ahead
                            // of the message and buttons.
                            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertDialog.setMessage(getString(R.string.you_wont_be_able_to_use_norvalio2));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ActivityCompat.requestPermissions(ChildOneDetails.this, new String[]{Manifest.permission.CAMERA}, 0);
                                }
                            });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                            }
                    }

                }
                break;
            }
        }
    }
}
