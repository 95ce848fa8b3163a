/*
 * Builds a two-button bottom tab bar inside this LinearLayout. initialize inflates a dark or light
 * menu layout, picked by the stored "isBlackTheme" preference, keeps it in tabMenu and adds it as
 * a child. resetTabs later changes the selection on that same tabMenu without inflating again. In
 * both methods, the button matching the selected tab is only marked selected, while each other
 * button gets a click handler that reports its tab to the TabMenuListener given at construction.
 * Only TabType.ADD builds or updates anything, so initialize must run with ADD before resetTabs
 * has any effect.
 */
package za.co.cysato.gt.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.listenerinterface.TabMenuListener;
import za.co.cysato.gt.ui.manager.AppPreferences;

public class BottomTabLayout extends LinearLayout{


    public static enum TabType {
        HOME, ADD;
    }

    public static enum SelectedTab {
        LEFT, CENTERLEFT, CENTERRIGHT, RIGHT, NONE;
    }

    private Context _context;
    /**
     * Set only by initialize; resetTabs does nothing while it is still null.
     */
    private RelativeLayout tabMenu;
    /**
     * Null when the one-argument constructor was used; every click handler checks for that and
     * then ignores the click.
     */
    private TabMenuListener _listener;

    private static final String TAG = BottomTabLayout.class.getSimpleName();

    public BottomTabLayout(Context context, TabMenuListener listener) {
        super(context);
        _context = context;
        _listener = listener;
    }

    public BottomTabLayout(Context context) {
        super(context);
        _context = context;
    }

    /**
     * SetUp Bottom Tabs
     */
    public void initialize(final SelectedTab tabSelected, TabType type) {
        // Calling this more than once inflates and adds another menu each time; tabMenu then
        // refers to the newest one, which is the one resetTabs acts on.
        Context context = _context;
        LayoutInflater inflater = LayoutInflater.from(context);


        // For TabType.HOME nothing is inflated, the view stays empty and tabMenu stays null.
        if (type == TabType.ADD) {

                AppPreferences appPreferences = new AppPreferences(context);
                String darkThemeS = appPreferences.loadPreference("isBlackTheme");
                // Any stored value other than exactly "true", including null, picks the light
                // layout.
                if("true".equals(darkThemeS)){
                    // Inflated with no parent, so layout parameters declared on the XML root are
                    // not applied; addView below gives the menu default ones.
                    tabMenu = (RelativeLayout) inflater.inflate(R.layout.bottomtabmenuadd_dark, null);
                }else{
                    tabMenu = (RelativeLayout) inflater.inflate(R.layout.bottomtabmenuadd, null);
                }

                Button left = (Button) tabMenu.findViewById(R.id.tabLeft);
                Button right = (Button) tabMenu.findViewById(R.id.tabRight);

                // For CENTERLEFT, CENTERRIGHT or NONE neither button is selected, so both stay
                // clickable.
                if (tabSelected != SelectedTab.LEFT) {
                    left.setSelected(false);
                    left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (_listener != null) {
                                _listener.onTabClicked(SelectedTab.LEFT);
                            }
                        }
                    });
                } else {
                    left.setSelected(true);
                }
                if (tabSelected != SelectedTab.RIGHT) {
                    right.setSelected(false);
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (_listener != null) {
                                _listener.onTabClicked(SelectedTab.RIGHT);
                            }
                        }
                    });
                } else {
                    right.setSelected(true);
                }
                this.addView(tabMenu);
        }
    }

    public void resetTabs(final SelectedTab tabSelected, TabType type) {
        if(tabMenu != null){

            if (type == TabType.ADD) {

                    Button left = (Button) tabMenu.findViewById(R.id.tabLeft);
                    Button right = (Button) tabMenu.findViewById(R.id.tabRight);

                    // setSelected(true) does not remove a click handler attached by an earlier
                    // call, so a button switched to selected here keeps the handler it got before.
                    if (tabSelected != SelectedTab.LEFT) {
                        left.setSelected(false);
                        left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (_listener != null) {
                                    _listener.onTabClicked(SelectedTab.LEFT);
                                }
                            }
                        });
                    } else {
                        left.setSelected(true);
                    }
                    if (tabSelected != SelectedTab.RIGHT) {
                        right.setSelected(false);
                        right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (_listener != null) {
                                    _listener.onTabClicked(SelectedTab.RIGHT);
                                }
                            }
                        });
                    } else {
                        right.setSelected(true);
                    }
            }



        }
    }
}
