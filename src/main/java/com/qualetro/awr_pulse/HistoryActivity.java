/*
 * Shows stored trainings day by day in a three-page ViewPager. On creation, every training date is
 * read from the database into StaticVariable, and a list of single dates with a pointer is built
 * from it. The middle page is the resting position. When a swipe settles on the left page, the
 * pointer is incremented; when it settles on the right page, it is decremented. In both cases the
 * adapter is replaced and the view snaps back to the middle, so paging can continue through all
 * dates. The three fragments are created lazily and kept in activity fields.
 */
package com.qualetro.awr_pulse;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.qualetro.awr_pulse.database.DatabaseHandler;
import com.qualetro.awr_pulse.fragments.HistoryFragment0;
import com.qualetro.awr_pulse.fragments.HistoryFragment1;
import com.qualetro.awr_pulse.fragments.HistoryFragment2;
import com.google.android.gms.ads.AdView;

public class HistoryActivity extends AppCompatActivity {

    /**
     * The application context is stored statically and is used here to open the database.
     */
    public static Context history_context;

    public static AdView historyReklameView;

    private SectionsPagerAdapterHistory mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private int lastPosition;
    private int countFragments = 3;

    private HistoryFragment0 mHistoryFragment0;
    private HistoryFragment1 mHistoryFragment1;
    private HistoryFragment2 mHistoryFragment2;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        history_context = getApplicationContext();

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_history);

        // Create the adapter that will return a fragment for each of the three pages
        mSectionsPagerAdapter = new SectionsPagerAdapterHistory(getFragmentManager());
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager_history);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 3 keeps all three pages alive while another page is shown.
        mViewPager.setOffscreenPageLimit(countFragments);
        mViewPager.setCurrentItem(1);
        // lastPosition must match the starting page, or the first idle check could misread where
        // the user is.
        lastPosition = 1;

        DatabaseHandler db = new DatabaseHandler(history_context);

        // The dates are loaded and the single-date list is built before the page listener is
        // attached, so every pointer move works on filled data.
        StaticVariable.allDatumsInDb = db.getAllDatums();
        db.close();
        StaticVariable.createSingleDatums();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Both lastPosition and getCurrentItem must name an outer page, so a swipe that
                // settles back on the middle page changes nothing.
                lastPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // after settling on an outer page, move the date pointer and recenter on the middle page
                if(state == ViewPager.SCROLL_STATE_IDLE && lastPosition == 0 && mViewPager.getCurrentItem()==0) {
                    // When the pointer cannot move and the call returns false, nothing is rebuilt
                    // and the pager stays on page 0.
                    if(StaticVariable.incSingleDatumsPointer()) {
                        // A new adapter makes the pager set its pages up again for the moved
                        // pointer, after which it is recentered.
                        mSectionsPagerAdapter = new SectionsPagerAdapterHistory(getFragmentManager());
                        mViewPager.setAdapter(mSectionsPagerAdapter);

                        mViewPager.setCurrentItem(1);
                        lastPosition = 1;
                    }
                }

                if(state == ViewPager.SCROLL_STATE_IDLE && lastPosition == 2 && mViewPager.getCurrentItem()==2) {
                    // This is the mirror case for the right page: the pointer is decremented, and
                    // a false result leaves the pager on page 2.
                    if(StaticVariable.decSingleDatumsPointer()) {
                        mSectionsPagerAdapter = new SectionsPagerAdapterHistory(getFragmentManager());
                        mViewPager.setAdapter(mSectionsPagerAdapter);

                        mViewPager.setCurrentItem(1);
                        lastPosition = 1;
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Only the exit item is handled here; every other item goes to the superclass.
        switch (id){
            case  R.id.action_exit_button:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }




    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapterHistory extends FragmentPagerAdapter {

        public SectionsPagerAdapterHistory(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment is created on first request and then reused. Because getCount is 3,
            // only positions 0 to 2 occur, and the default branch returns the same fragment as
            // position 2.
            switch (position) {
                case 0:
                    if(mHistoryFragment0 == null)
                        mHistoryFragment0 = HistoryFragment0.newInstance();
                    return mHistoryFragment0;
                case 1:
                    if(mHistoryFragment1 == null)
                        mHistoryFragment1 = HistoryFragment1.newInstance();
                    return mHistoryFragment1;
                case 2:
                    if(mHistoryFragment2 == null)
                        mHistoryFragment2 = HistoryFragment2.newInstance();
                    return mHistoryFragment2;
                default:
                    if(mHistoryFragment2 == null)
                        mHistoryFragment2 = HistoryFragment2.newInstance();
                    return mHistoryFragment2;
            }
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return countFragments;
        }
    }


}
