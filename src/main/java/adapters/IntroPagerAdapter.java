/*
 * Intro pager whose page count and order come from the list of page types given to the
 * constructor. Each position becomes a PageFragment that carries its type in its arguments. The
 * fragment picks its title and text from two string arrays by that type. For the types that need
 * it, it also wires a button to a permission request or to the overlay settings screen.
 */
package adapters;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import jewish.bible.english.R;

/**
 * The pages of the intro, one per page type: 0 welcome, 1 location, 2 phone state, 3 overlay,
 * 4 auto-start on Chinese phones, 5 Xiaomi, 6 final.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

    private final List<Integer> pageTypes;

    public IntroPagerAdapter(FragmentManager fm, int behavior, List<Integer> pageTypes) {
        super(fm, behavior);
        this.pageTypes = pageTypes;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet, so a
        // page is built from its type alone. For example, pageTypes [0, 1, 6] makes position 1 the
        // location page.
        return PageFragment.newInstance(pageTypes.get(position));
    }

    @Override
    public int getCount() {
        return pageTypes.size();
    }

    /**
     * One intro page: a title and a line of text. The location and phone-state pages ask for their
     * permission, the overlay page opens its system setting (Android 6 and later).
     */
    public static class PageFragment extends Fragment {

        private static final String TYPE = "type";

        /**
         * The type goes into the arguments rather than a field, so a fragment the system recreates
         * still knows its page.
         */
        public static PageFragment newInstance(int type) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt(TYPE, type);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View page = inflater.inflate(R.layout.intro_page, container, false);
            final int type = requireArguments().getInt(TYPE);

            TextView title = page.findViewById(R.id.intro_title);
            TextView text = page.findViewById(R.id.intro_text);
            Button button = page.findViewById(R.id.intro_button);
            // The type indexes both string arrays directly, so each array needs an entry for every
            // type in use (0 to 6).
            title.setText(getResources().getStringArray(R.array.intro_titles)[type]);
            text.setText(getResources().getStringArray(R.array.intro_texts)[type]);

            // The overlay settings action exists only from Android 6 (API 23). On older versions
            // page 3 leaves the button as the layout defines it.
            if (type == 1 || type == 2 || (type == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                button.setText(type == 3 ? R.string.intro_open_settings : R.string.intro_allow);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type == 1) {
                            // The type doubles as the request code, so the permission result can
                            // tell the location request (1) from the phone-state one (2).
                            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, type);
                        } else if (type == 2) {
                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, type);
                        } else {
                            // The "package:" URI opens this app's own overlay setting rather than
                            // the list of all apps.
                            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + requireContext().getPackageName())));
                        }
                    }
                });
            }
            return page;
        }
    }
}
