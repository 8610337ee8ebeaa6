/*
 * Keeps the page's data in fields until the views exist. setDetails stores the status, gender,
 * button visibility and child id, and onCreateView binds the views and then calls show with
 * whatever is stored. show prefers the child's stored photo, decoded from base64, and falls back
 * to a gender avatar.
 */
package com.norvalio.parentapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvalio.parentapp.BusScreen;
import com.norvalio.parentapp.ChildOneDetails;
import com.norvalio.parentapp.R;
import com.norvalio.parentapp.datastore.Store;
import com.norvalio.parentapp.datastore.StudentEntry;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * One page of the children pager: the child's status line, photo or gender avatar, and the
 * button that opens the bus map. setDetails may come before the view exists.
 */
public class FragOneChild extends Fragment {
    /**
     * MenuOptions uses the same request code for its bus menu button and for its BUSMAP start.
     */
    public static final int BUS_SCREEN = 4;
    private String status = "";
    private Integer gender;
    /**
     * INVISIBLE hides the bus button but keeps its space until setDetails says otherwise.
     */
    private int visibility = View.INVISIBLE;
    private String studentId;
    private TextView tvStatus;
    private CircleImageView photo;
    private Button btnBus;

    public void setDetails(String status, Integer gender, int visibility, String studentId, Context context) {
        this.status = status;
        this.gender = gender;
        this.visibility = visibility;
        this.studentId = studentId;
        // tvStatus is set only in onCreateView, so null means no view yet; the stored values are
        // then shown by that method's own call.
        if (tvStatus != null)
            show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_one_child, container, false);
        tvStatus = v.findViewById(R.id.tvChildStatus);
        photo = v.findViewById(R.id.imgChild);
        btnBus = v.findViewById(R.id.btnBusMap);
        btnBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the activity, not the fragment, so the result reaches the
                // activity's onActivityResult with BUS_SCREEN as the code.
                getActivity().startActivityForResult(new Intent(getActivity(), BusScreen.class), BUS_SCREEN);
            }
        });
        show();
        return v;
    }

    private void show() {
        tvStatus.setText(status);
        btnBus.setVisibility(visibility);
        // Without a child id there is no stored entry to look up.
        StudentEntry student = studentId == null ? null
                : Store.getInstance(getActivity().getApplicationContext()).getStudent(studentId);
        // A missing or empty image gives the avatar: gender 1 gets the male picture, and any other
        // value, null included, gets the female one.
        if (student != null && student.image != null && !student.image.isEmpty())
            photo.setImageBitmap(ChildOneDetails.decodeBase64(student.image));
        else
            photo.setImageResource(gender != null && gender == 1 ? R.mipmap.student_male_default : R.mipmap.student_female_default);
    }
}
