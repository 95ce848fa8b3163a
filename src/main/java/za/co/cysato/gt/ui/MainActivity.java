package za.co.cysato.gt.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.cysato.gt.ui.adapter.TabPagerAdapter;
import za.co.cysato.gt.ui.fragments.AboutFragment;
import za.co.cysato.gt.ui.fragments.NavigationListener;

/**
 * The launcher: a pager of the main pages with a bar of their titles below it.
 */
public class MainActivity extends AppCompatActivity implements NavigationListener {

    private ViewPager pager;
    private LinearLayout tabBar;
    private TabPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = (ViewPager) findViewById(R.id.pager);
        tabBar = (LinearLayout) findViewById(R.id.tab_bar);
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        addPage(new AboutFragment(), "About");
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        markTab(0);
    }

    private void addPage(Fragment fragment, String title) {
        final int position = adapter.getCount();
        adapter.addFragment(fragment, title);
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(v -> pager.setCurrentItem(position));
        tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    private void markTab(int position) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            ((TextView) tabBar.getChildAt(i)).setTextColor(getColor(i == position ? R.color.tab_selected : R.color.tab_unselected));
        }
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void showInfo(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void onFragmentShown(Fragment fragment) {
    }
}
