/*
 * Hosts a two-tab pager for adding a trip, with the train tab first and the bus tab second, and
 * links those tab fragments to the activity's own header and submit button. A fragment registers
 * itself through setFragment, and from then on the shared submit button and the back key are
 * forwarded to it. Fragments also set the header title text and the submit button's animated
 * visibility through the callback methods.
 */
package za.co.cysato.gt.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import za.co.cysato.gt.ui.adapter.TabPagerAdapter;
import za.co.cysato.gt.ui.fragment.AddBusTripFragment;
import za.co.cysato.gt.ui.fragment.AddTrainTripFragment;
import za.co.cysato.gt.ui.listenerinterface.AddActivityActions;
import za.co.cysato.gt.ui.listenerinterface.AddActivityCallback;
import za.co.cysato.gt.ui.widget.tabs.SlidingTabLayout;

public class AddTripActivity extends ActionBarActivity implements AddActivityCallback {

    private static final String TAG = AddTripActivity.class.getSimpleName();


    private ViewPager pager;
    private TabPagerAdapter adapter;
    private SlidingTabLayout slidingTabLayout;
    /**
     * Fragment that currently receives submit and back events; it stays null until a fragment
     * registers through setFragment.
     */
    private AddActivityActions currentListener;

    /**
     * Records whether the submit button was last shown, so repeated calls to showButton with the
     * same value replay no animation; it starts false.
     */
    private boolean visible;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        initialize();

    }

    @Override
    public void onBackPressed() {
        // Back is handed entirely to the registered fragment and super is not called, so with no
        // fragment registered the back key does nothing here.
        if(currentListener!=null) currentListener.onBackPressed();
    }

    private void initialize(){

        // The toolbar has to be installed as the support action bar before getSupportActionBar
        // returns a bar to configure.
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionButton);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.title)).setText("From");

        findViewById(R.id.submit).setOnClickListener(clickListener);

        initializePager();
    }

    private void initializePager(){
        List<Fragment> fragments = getFragments();
        List<String> titles = getTitles();

        adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);

        pager = (ViewPager) findViewById(R.id.pager);

        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });

        pager.setAdapter(adapter);
        // With only two tabs, a limit of three keeps both fragments alive while the user swipes
        // between them.
        pager.setOffscreenPageLimit(3);
        initTabs(pager);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expects setFragment to have stored a listener before the submit button is tapped.
            currentListener.onSubmit();
        }
    };
	
	private void initTabs(ViewPager pager){

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.red_200));
        slidingTabLayout.setDividerColors(getResources().getColor(R.color.app_transparent));

        slidingTabLayout.setViewPager(pager);
    }
	
	/**
	 * Titles are matched to getFragments by index, so the two lists must keep the same order and
	 * length.
	 */
	private List<String> getTitles(){
        List<String> list = new ArrayList<String>();
        list.add("TRAIN");
        list.add("BUS");
        return list;
    }
	
	private List<Fragment> getFragments(){
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new AddTrainTripFragment());
        fragmentList.add(new AddBusTripFragment());
        return fragmentList;
    }

    @Override
    public void setTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.title);
        if(titleView!=null){
            titleView.setText(title);
        }
    }

    @Override
    public void setFragment(Fragment fragment) {
        // Fragments that do not implement AddActivityActions are ignored and leave the previous
        // listener in place.
        if(fragment instanceof AddActivityActions){
            currentListener = (AddActivityActions) fragment;
        }
    }

    @Override
    public void showButton(boolean show) {
        // Example: calling showButton(true) twice makes the first call reveal the button with the
        // grow animation and the second call do nothing; a later showButton(false) then hides it
        // with the shrink animation.
        if(show){
            if(!visible){
                visible = true;
                findViewById(R.id.submit).setVisibility(View.VISIBLE);
                findViewById(R.id.submit).startAnimation(AnimationUtils.loadAnimation(this, R.anim.grow_center_complete));
            }
        }else{
            if(visible){
                visible = false;
                findViewById(R.id.submit).setVisibility(View.INVISIBLE);
                findViewById(R.id.submit).startAnimation(AnimationUtils.loadAnimation(this, R.anim.shrink_center_complete));
            }
        }
    }
}
