/*
 * Builds a variable-length onboarding pager. onCreate reads which permissions are already granted
 * and the device family from the intent extras, and reads the find and state modes from
 * preferences. From these it builds an ordered list of page ids, which IntroPagerAdapter turns
 * into fragments. One button moves the pager forward and, on the last page, closes the screen
 * through AppHelper. The page-change listener swaps the button label, and the click handler checks
 * that label to tell when the last page is showing.
 */
package jewish.bible.english.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import base.BaseActivity;

import adapters.IntroPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import jewish.bible.english.R;
import jewish.bible.english.aboutburden.AnalyticsTracker;
import jewish.bible.english.aboutburden.AppHelper;

//Introduction screen
//Информационный экран
public class IntroActivity extends BaseActivity {

    private ViewPager viewPager;
    private Button btnNext;
    private Context context;
    private int pageCount;
    /**
     * The permission and device flags default to false. With no extras, every permission counts as
     * missing, and the Chinese and Xiaomi pages never appear.
     */
    private boolean locationPerm;
    private boolean statePerm;
    private boolean overlayPerm;
    private boolean chinesePerm;
    private boolean xiaomiPerm;
    private boolean isChinese;
    private boolean isXiaomi;
    /**
     * Both modes stay 0 when getPrefs returns null, and that alone hides pages 1 to 3.
     */
    private int findMode;
    private int stateMode;
    /**
     * This is a single digit appended after "1." in onResume to form the font scale.
     */
    private int fontSize;

    private final AnalyticsTracker analytics;
    private final AppHelper helper;

    //Constructor
    //Конструктор
    public IntroActivity() {

        isChinese = false;
        isXiaomi = false;

        analytics = AnalyticsTracker.instance;
        helper = AppHelper.instance;

    }

    /**
     * Page ids in display order. Page 0 and page 6 are always added, so the list never has fewer
     * than two entries.
     */
    private List<Integer> pages = new ArrayList<Integer>();

    //Initialize activity
    //Инициализация активити
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.side_supplication);

        context = this;
        helper.setupWindow(this, getWindow());

        if (analytics != null) {
            analytics.trackScreen(this, "Intro");
        }

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (!extras.isEmpty()) {
                locationPerm = extras.getBoolean("Perm_Location");
                statePerm = extras.getBoolean("Perm_State");
                overlayPerm = extras.getBoolean("Perm_Overlay");
                chinesePerm = extras.getBoolean("Perm_Chinese");
                xiaomiPerm = extras.getBoolean("Perm_Xiaomi");

                isChinese = extras.getBoolean("Is_Chinese");
                isXiaomi = extras.getBoolean("Is_Xiaomi");
            }
        }

        SharedPreferences prefs = helper.getPrefs(context, getClass().getSimpleName());

        if (prefs != null) {
            // The defaults are string resources parsed as ints, so a non-numeric resource throws
            // NumberFormatException here.
            findMode = prefs.getInt("find", Integer.parseInt(getString(R.string.ftestifyPriest)));
            stateMode = prefs.getInt("state", Integer.parseInt(getString(R.string.hutterlyMoses)));
            fontSize = prefs.getInt("fontSize", 0);
        }

        // Example: location is missing with findMode 1, the state and overlay permissions are
        // granted, and the device is neither Chinese nor Xiaomi. The list is then [0, 1, 6] and
        // pageCount is 3.
        pages.add(0);
        if (!locationPerm && findMode == 1) {
            pages.add(1);
        }
        if (!statePerm && stateMode == 1) {
            pages.add(2);
        }
        // The overlay page depends on stateMode, just like the state page. It has no mode of its
        // own.
        if (!overlayPerm && stateMode == 1) {
            pages.add(3);
        }
        if (isChinese && !chinesePerm) {
            pages.add(4);
        }
        if (isXiaomi && !xiaomiPerm) {
            pages.add(5);
        }
        pages.add(6);

        viewPager = (ViewPager) findViewById(R.id.mearringsBringeth);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        btnNext = (Button) findViewById(R.id.button);

        // With this behavior, only the visible fragment reaches the resumed state.
        IntroPagerAdapter adap = new IntroPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pages);
        viewPager.setAdapter(adap);
        tabLayout.setupWithViewPager(viewPager);

        // The count is cached once. Both listeners compare against this cached value, so pages
        // must not change after this point.
        pageCount = adap.getCount();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen finishes only when the label shows the last-page text and the pager
                // is on the last index. The advance below still runs, but ViewPager clamps an
                // index of pageCount to the last page.
                if (btnNext.getText().toString().equals(getResources().getString(R.string.uyearsTogether))) {
                    if ((viewPager.getCurrentItem() + 1) == pageCount) {
                        helper.finishScreen(context, "IntroActivity");
                    }
                }
                if (viewPager.getCurrentItem() < pageCount) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

                // onPageSelected does not fire for the initial page. Page 0 is never the last
                // page, because the list always holds at least two entries, so the layout's
                // starting label is only replaced once the user moves.
                if (position == pageCount - 1) {
                    btnNext.setText(R.string.uyearsTogether);
                } else {
                    btnNext.setText(R.string.kstandethThereof);
                }

            }
        });

    }

    //On closing activity
    //При закрытии активити
    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    //On showing
    //При показе
    @Override
    public void onResume() {

        super.onResume();
        // The digit becomes a decimal fraction: fontSize 0 gives "1.0f", which is 1.0, and
        // fontSize 2 gives 1.2. Float.parseFloat accepts the trailing f. A value of 15 would give
        // 1.15, not 2.5.
        String fontScale = "1." + fontSize + "f";
        helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));

    }

    @Override
    public void onStop() {

        super.onStop();
    }

}
