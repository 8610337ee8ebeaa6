/*
 * Shows one swipeable page per child, with a row of dots marking the current page. onCreateView
 * calls load(), which fetches the children through StoreRefresher, picks the starting child
 * (optionally from the "SELECTSTUDENT" argument), builds the pager and dots, and posts the first
 * RefreshTask. refresh() fetches again and pushes new details into the cached FragOneChild pages;
 * it runs every 30 seconds through RefreshTask, on every resume, and whenever the "refresh"
 * preference key changes. getStringstatus turns the stored student status and trip times into the
 * text each page shows and sets the shared visibility field just before that page receives it.
 * Swiping a page updates the title, pending count, selected student and school details.
 */
package com.norvalio.parentapp.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.norvalio.parentapp.MainActivity;
import com.norvalio.parentapp.MenuOptions;
import com.norvalio.parentapp.R;
import com.norvalio.parentapp.SchoolDetails;
import com.norvalio.parentapp.common.DateUtils;
import com.norvalio.parentapp.data.model.Items;
import com.norvalio.parentapp.data.model.Student;
import com.norvalio.parentapp.data.remote.APIService;
import com.norvalio.parentapp.data.remote.ApiUtils;
import com.norvalio.parentapp.datastore.Store;
import com.norvalio.parentapp.datastore.StoreRefresher;
import com.norvalio.parentapp.datastore.StudentEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FragChildrenList extends Fragment {

    static String TAG = "NORVALIO_{" + FragChildrenList.class.getName() + "}";

    /** Holds the number of children to display */
    private static int NUM_PAGES = 0;

    /**
     * Delay in milliseconds between periodic refreshes, so 30 seconds.
     */
    private static final int REFRESH_INTERVAL = 30000;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Created at the end of onCreateView; it runs the RefreshTask chain and onDestroy clears it.
     */
    private Handler scheduler;

    LinearLayout tvNoChildren;

    private APIService mAPIService;

    public List<Items> children = new ArrayList<>();

    Store store;
    SharedPreferences.OnSharedPreferenceChangeListener listener;

    ProgressDialog progressDialog;

    private LinearLayout dotsLayout;
    private TextView[] dots;
    private int dotsCount;
    /**
     * Written by getStringstatus and passed to the page fragment straight after, so each value
     * belongs to the child just computed; the initial 0 equals View.VISIBLE.
     */
    int visibility = 0;
    boolean counthour = false;
    /**
     * Page fragments by pager position; one is reused while it is added, and a new one replaces it
     * once it is not.
     */
    private HashMap<Integer, FragOneChild> childFragments = new HashMap<>();
    Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_childrern_list, container, false);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        // Not cancelable; it stays up until load() completes or fails.
        progressDialog.show();

        if (!MainActivity.isNetworkAvailable(getActivity())) {
            // Only a warning: load() still runs without a connection.
            Toast.makeText(getActivity(), getString(R.string.checkconnection), Toast.LENGTH_SHORT).show();

        }

        tvNoChildren = (LinearLayout) v.findViewById(R.id.tvNoChildren);
        mAPIService = ApiUtils.getAPIService();
        store = Store.getInstance(getActivity().getApplicationContext());

        load();

        mPager = (ViewPager) v.findViewById(R.id.pager);
        dotsLayout = (LinearLayout) v.findViewById(R.id.viewPagerCountDots);

        //  slide page listener
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Log.i(TAG, "PAGE SCROLL SELECTED: " + position);


                // Pending notification counts keyed by child id; a child with no entry shows 0.
                HashMap<Integer, Integer> pending = store.getPendingNotifications();


                {
                    // All dots go gray and then the selected one turns blue, so only one is ever
                    // highlighted.
                    if (dotsCount != 0) {
                        for (int i = 0; i < dotsCount; i++) {
                            dots[i].setTextColor(getResources().getColor(android.R.color.darker_gray));
                        }
                        dots[position].setTextColor(getResources().getColor(R.color.blue));
                    }
                    ((MenuOptions) getActivity()).setActionBarTitle(children.get(position).getFirstName());
                    int newnotifications = 0;
                    if (pending.containsKey(children.get(position).getId())) {
                        newnotifications = pending.get(children.get(position).getId());
                    }
                    ((MenuOptions) getActivity()).setActionBarpending("" + newnotifications);
                    // Makes the swiped-to child the selected student for the rest of the app, such
                    // as the alarm zone list.
                    store.setSelectedStudentID(children.get(position).getId() + "");
                    Log.i(TAG, "PAGE SCROLL SELECTED STUDENT ARRAY: " + children.get(position).getId());
                    Log.i(TAG, "PAGE SCROLL SELECTED STUDENT STORE: " + store.getSelectedStudentID());
                    SchoolDetails.setSchoolDetails(children.get(position));
                }
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int pos) {

            }
        });


        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                // Passes false so this refresh does not start a second periodic chain alongside
                // the one RefreshTask keeps going.
                if (key.equals("refresh"))
                    refresh(false);
            }
        };

        store.listen(listener);

        scheduler = new Handler();

        return v;
    }

    public void refresh(final boolean scheduleOnComplete) {
        Log.i(TAG, "Refresh child list triggered with schedule flag : " + scheduleOnComplete);
        // Only RefreshTask passes true, so each periodic refresh schedules the next one after it
        // completes, whatever the outcome.
        StoreRefresher.refresh(new StoreRefresher.CallBack() {
            @Override
            public void onSuccess() {

                // The list is replaced with the server's latest children, and each page fragment
                // at the same position is updated with that child's details.
                children = ((Student) getResponse().body()).getItems();
                for (int i = 0; i < children.size(); i++) {
                    if (!childFragments.containsKey(i) || !childFragments.get(i).isAdded()) {
                        childFragments.put(i, new FragOneChild());
                    }
                    FragOneChild fragment = childFragments.get(i);
                    fragment.setDetails(getStringstatus(children.get(i)), children.get(i).getGender(), visibility, children.get(i).getId().toString(), getContext());
                }
                // A child the server no longer lists loses its page. A new child waits for the
                // next load, which also builds its dot.
                if (children.size() < NUM_PAGES)
                    NUM_PAGES = children.size();
                // Because getItemPosition returns POSITION_NONE, this rebuilds every page with the
                // new details. Before load() has built the pager there is none to rebuild.
                if (mPagerAdapter != null)
                    mPagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {
                if (scheduleOnComplete)
                    scheduler.postDelayed(new RefreshTask(), REFRESH_INTERVAL);
            }

            @Override
            public void onAuthenticationError() {
                super.onAuthenticationError();
                // On an authentication error the stored token is cleared, every activity in the
                // task is finished and MainActivity starts fresh.
                Intent myIntent = new Intent(getActivity(), MainActivity.class);
                store.setToken("");
                getActivity().finishAffinity();
                getActivity().startActivity(myIntent);
            }
        });
    }

    public void load() {

        StoreRefresher.refresh(new StoreRefresher.CallBack() {

            @Override
            public void onSuccess() {

                // Hidden first, then shown again below only when there are no children.
                tvNoChildren.setVisibility(View.GONE);

                children = ((Student) getResponse().body()).getItems();
                // A parent without children sees the empty view.
                if (children.isEmpty()) {
                    tvNoChildren.setVisibility(View.VISIBLE);
                    return;
                }
                // Defaults to the first child; a "SELECTSTUDENT" argument matching a child's id as
                // text moves the start to that child, e.g. argument "42" with ids 7 and 42 gives
                // selectedItem 1; no match keeps 0.
                Items item = children.get(0);
                int selectedItem = 0;
                if (getArguments() != null) {
                    if(getArguments().getString("SELECTSTUDENT") != null) {
                        String prevSelected = getArguments().getString("SELECTSTUDENT");
                        for (int i = 0; i < children.size(); i++) {
                            if (prevSelected.equals("" + children.get(i).getId())) {
                                item = children.get(i);
                                selectedItem = i;
                                break;
                            }
                        }
                    }
                }

                store.setSelectedStudentID(item.getId()+"");
                // Must be set before the adapter is created because getCount reads it.
                NUM_PAGES = children.size();
                ((MenuOptions) getActivity()).setActionBarTitle(item.getFirstName());
                int not = 0;
                HashMap<Integer, Integer> pending = store.getPendingNotifications();

                if (pending.containsKey(item.getId())) {
                    not = pending.get(item.getId());
                }
                ((MenuOptions) getActivity()).setActionBarpending("" + not);
                // Pages are hosted by the activity's fragment manager.
                mPagerAdapter = new ScreenSlidePagerAdapter(getActivity().getSupportFragmentManager());
                mPager.setAdapter(mPagerAdapter);

                // One dot per page, appended to dotsLayout; load() runs once per view, so the dots
                // are built once.
                dotsCount = mPagerAdapter.getCount();
                if (dotsCount != 0) {
                    dots = new TextView[dotsCount];
                    for (int i = 0; i < dotsCount; i++) {
                        dots[i] = new TextView(getActivity());
                        dots[i].setText(Html.fromHtml("&#8226;"));
                        dots[i].setTextSize(40);
                        dots[i].setTextColor(getResources().getColor(android.R.color.darker_gray));
                        dots[i].setPadding(7, 0, 7, 0);

                        dotsLayout.addView(dots[i]);
                    }

                    dots[selectedItem].setTextColor(getResources().getColor(R.color.blue));
                }
                SchoolDetails.setSchoolDetails(item);

                // After the pager shows the chosen child, the first RefreshTask starts the
                // 30-second refresh chain.
                mPager.setCurrentItem(selectedItem);
                scheduler.postDelayed(new RefreshTask(), REFRESH_INTERVAL);
            }

            @Override
            public void onComplete() {
                // Any status other than 200 shows the empty view; the dialog is dismissed either
                // way.
                if (getResponse().code() != 200)
                    tvNoChildren.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }

            @Override
            public void onAuthenticationError() {
                super.onAuthenticationError();
                Intent myIntent = new Intent(getActivity(), MainActivity.class);
                store.setToken("");
                getActivity().finishAffinity();
                getActivity().startActivity(myIntent);
            }

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                // A failed request also ends with the empty view and no dialog.
                tvNoChildren.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Every call to getItemPosition answers POSITION_NONE, so notifyDataSetChanged makes the pager
     * drop and rebuild all pages.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {

            Log.i(TAG, "GET ITEM SLIDER : " + position);

            // Reuses the cached fragment for this position while it is added; otherwise a new one
            // is cached. Its details are always set fresh from children.
            if (!childFragments.containsKey(position) || !childFragments.get(position).isAdded()) {
                childFragments.put(position, new FragOneChild());
            }
            FragOneChild fragment = childFragments.get(position);
            fragment.setDetails(getStringstatus(children.get(position)), children.get(position).getGender(), visibility, children.get(position).getId().toString(), getContext());
            return fragment;
        }

        @Override
        public int getCount() {
            // Reads the static page count, not children.size(), so the pager shows only as many
            // pages as load() or the last shrinking refresh set.
            return NUM_PAGES;
        }
    }

    public String getStringstatus(Items item) {

        int status = -1;
        String arrivedon = "";
        String completedon = "";
        String estimatedOn = "";
        // No stored student gives status -1, which falls through to the final no-active-trips
        // line.
        StudentEntry student = store.getStudent("" + item.getId());
        if (student == null)
            status = -1;
        else
            status = Integer.parseInt(student.Status);

        if (student == null)
            arrivedon = "";
        else
            arrivedon = student.ArrivedOn;

        if (student == null)
            estimatedOn = "";
        else
            estimatedOn = item.getTrip().getEstimatedOn();

        if (student == null)
            completedon = "";
        else
            completedon = item.getTrip().getCompletedOn();

        // Statuses 1 and 6 only count when the child id has an active trip; without one they also
        // fall to the final branch.
        boolean isETAAvailable = store.getActiveTrips().containsKey("" + item.getId());

        String statusLine = "";
        if (status == 2) {
            statusLine = getString(R.string.waytoschool);
            visibility = View.INVISIBLE;
        } else if ((status == 1) && isETAAvailable) {
            visibility = View.VISIBLE;
            // Minutes until the estimate; five or fewer shows the view, e.g. 12 minutes hides it.
            // A missing estimate gives -1, which also counts as five or fewer.
            long timeToReachLong = getTimeToReachMinutes(estimatedOn);
            String timeToReach = getTimeToReach(estimatedOn);

            if (timeToReachLong <= 5)
                visibility = View.VISIBLE;
            else
                visibility = View.INVISIBLE;

            statusLine = getString(R.string.wayhome) + (timeToReach == null ? "" : getString(R.string.wayhome_detail, timeToReach));
        } else if (status == 3) { //ArrivedSchool
            visibility = View.INVISIBLE;
            counthour = true;
            // The arrival line is shown only during the hour after completion; after that, or with
            // no time, it reads as no active trips.
            if (!timepassed(completedon)) {
                if (status == 3)
                    statusLine = getString(R.string.arrivedschool, getTime(completedon));
            } else {
                counthour = false;
                statusLine = getString(R.string.no_active_trips2);
            }
            ;
        } else if (status == 4) { //ArrivedHome
            visibility = View.INVISIBLE;
            counthour = true;
            if (!timepassed(arrivedon)) {
                if (status == 4)
                    statusLine = getString(R.string.arrivedhome, getTime(arrivedon));
            } else {
                counthour = false;
            statusLine = getString(R.string.no_active_trips2);
        }

    }

        else if (status == 5) {
        visibility = View.INVISIBLE;

        statusLine = getString(R.string.no_active_trips2);
    }

        else if (status ==6&&isETAAvailable)
    {

        visibility = View.VISIBLE;

        String timeToReach = getTimeToReach(estimatedOn);
        // With no usable estimate the line shows 0 minutes.
        statusLine = getString(R.string.busonway_new, timeToReach==null?"0":timeToReach);

    }

        else if (status ==100)

    {
        visibility = View.INVISIBLE;

        statusLine = getString(R.string.no_active_trips2);

    }
        else

    {
        visibility = View.INVISIBLE;

        statusLine = getString(R.string.no_active_trips2);

    }

        return statusLine;
}

    public boolean timepassed(String arrivedon) {

        // A missing time counts as passed, so no arrival line is shown.
        if (arrivedon == null || arrivedon.isEmpty())
            return true;

        // The device's current time is converted to server time before comparing, so both times
        // are on the server's clock.
        return (hourPassed(arrivedon, DateUtils.getInstance().convertToServer(DateUtils.getInstance().getDevicetime())));
    }

    public boolean hourPassed(String arrivedon, Date date) {

        Date date2 = null;

        String myFormat = "yyyy-MM-dd HH:mm:ss";

        // Parsed in the pattern yyyy-MM-dd HH:mm:ss with the locale of the language Store holds.
        Locale locale = new Locale(Store.getInstance(getActivity()).getLanguage());
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, locale);


        try {
            date2 = sdf.parse(arrivedon);
            sdf.format(date2);
        } catch (ParseException e) {
            e.printStackTrace();
            // A time that does not parse counts as passed, as an empty one does.
            return true;
        }
        long difference = date.getTime() - date2.getTime();

        long hour = 1000 * 60 * 60;

        // True at one hour or more: arrival 10:00:00 and now 10:59:59 differ by 3,599,000 ms,
        // under 3,600,000, so false; at 11:00:00 it is true. A time still in the future gives a
        // negative difference and false.
        if (difference >= hour)
            return true;
        else
            return false;

    }
    private long getTimeToReachMinutes(String estimatedon) {
        try {
            if (estimatedon != null && !estimatedon.isEmpty()) {
                Date now = new Date();
                Date estimatedDate = DateUtils.getInstance().convertToDevice(estimatedon);

                long diff = estimatedDate.getTime() - now.getTime();
                // Whole minutes by integer division, e.g. 150,000 ms gives 2; anything up to one
                // minute, or already past, gives 1.
                return diff > 60000 ? diff / 60000 : 1L;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // -1 means no estimate or one that could not be converted.
        return -1;
    }

    private String getTimeToReach(String estimatedon) {
        try {
            if (estimatedon != null && !estimatedon.isEmpty()) {
                Date now = new Date();
                Date estimatedDate = DateUtils.getInstance().convertToDevice(estimatedon);

                long diff = estimatedDate.getTime() - now.getTime();
                // Same minute rule as getTimeToReachMinutes, returned as text; null means no
                // usable estimate.
                return diff > 60000 ? (diff / 60000) + "" : "1";
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }
    private String getTime(String yyyyMMddHmmss) {
        try {

            Locale locale = new Locale(Store.getInstance(getActivity()).getLanguage());
            if (yyyyMMddHmmss != null && !yyyyMMddHmmss.isEmpty()) {
                Date date = DateUtils.getInstance().convertToDevice(yyyyMMddHmmss);
                // Shown in 12-hour form with AM/PM; a missing or unconvertible time gives an empty
                // string.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", locale);
                return sdf.format(date);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume fetches fresh details without scheduling.
        refresh(false);
    }

    @Override
    public void onDestroy() {
        try {
            // A null token removes every pending callback, which ends the RefreshTask chain; the
            // catch also covers a scheduler that was never created because no view was built.
            scheduler.removeCallbacksAndMessages(null);
        } catch (Throwable e) {
            Log.e(TAG, "Error while removing all scheduler tasks: " + e.getMessage());
        }
        super.onDestroy();
    }

    private class RefreshTask implements Runnable {

        @Override
        public void run() {

            // Passing true is what keeps the periodic chain going.
            refresh(true);
        }
    }

    public void Refresh(final FragmentActivity activity) {

        // Builds a fresh adapter on the given activity's fragment manager and notifies it; this
        // method does not set it on mPager.
        mPagerAdapter = new ScreenSlidePagerAdapter(activity.getSupportFragmentManager());
        mPagerAdapter.notifyDataSetChanged();

    }
}
