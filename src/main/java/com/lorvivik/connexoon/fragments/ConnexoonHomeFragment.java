/*
 * Hosts the subclass's pages in a pager with one equal-width menu icon per page, the page list and
 * both icon lists matched by index. It routes the header's edit button and Back to the page shown,
 * and tells a page when the user leaves it. Launch and condition results appear in frames that
 * hide together three seconds after the latest show, and failing devices are listed by label.
 */
package com.lorvivik.connexoon.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.ActionGroup;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home: a pager of pages with a bottom menu of icons, one per page, and the frames that tell
 * that a scenario is launched and how its conditions were checked. The subclass fills the pages in
 * initialize().
 */
public abstract class ConnexoonHomeFragment extends ConnexoonFragment {

    /**
     * How long a launch or condition frame stays visible after its latest show.
     */
    private static final long FRAME_DURATION_MS = 3000;

    /**
     * Page i uses mMenuIcons and mMenuIconsActive at index i, so both icon lists need at least as
     * many entries as there are pages.
     */
    private List<ConnexoonPagerFragment> mPages = new ArrayList<>();
    private List<Integer> mMenuIcons = new ArrayList<>();
    private List<Integer> mMenuIconsActive = new ArrayList<>();
    private ViewPager mPager;
    private LinearLayout mMenu;
    private View mLaunchFrame;
    private View mProgressFrame;
    private View mConditionFrame;
    /**
     * Hides both frames at once, whichever of them was shown.
     */
    private final Runnable mHideFrames = () -> {
        mLaunchFrame.setVisibility(View.GONE);
        mConditionFrame.setVisibility(View.GONE);
    };

    /**
     * Runs before the pager and menu are built from the lists, so the setters called in it take
     * effect in the same onViewCreated.
     */
    protected abstract void initialize();

    protected String getStringFromRes(int res) {
        return Connexoon.CONTEXT.getString(res);
    }

    protected void setPagerFragments(List<ConnexoonPagerFragment> pages) {
        mPages = pages;
    }

    protected void setMenuIcons(List<Integer> icons) {
        mMenuIcons = icons;
    }

    protected void setMenuIconsActive(List<Integer> icons) {
        mMenuIconsActive = icons;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPager = view.findViewById(R.id.home_pager);
        mMenu = view.findViewById(R.id.home_menu);
        mLaunchFrame = view.findViewById(R.id.frame_launch_scenario);
        mProgressFrame = view.findViewById(R.id.frame_condition_progress);
        mConditionFrame = view.findViewById(R.id.frame_condition);
        view.findViewById(R.id.btn_home_edit).setOnClickListener(v -> currentPage().onHomeEditClicked());
        // The pages are made once: when the view is made again (back from another screen), the pager
        // shows the pages that the child fragment manager kept.
        if (mPages.isEmpty()) {
            initialize();
        }

        // Keeping as many pages offscreen as there are pages keeps every page's view alive while
        // swiping.
        mPager.setOffscreenPageLimit(mPages.size());
        // With this behavior only the page shown is resumed, so a page's onResume runs when it
        // becomes current.
        mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Returns the kept instances; the adapter asks only for pages its fragment manager
                // does not already hold.
                return mPages.get(position);
            }

            @Override
            public int getCount() {
                return mPages.size();
            }
        });
        for (int i = 0; i < mPages.size(); i++) {
            final int page = i;
            ImageView icon = new ImageView(getContext());
            // Zero width with weight 1 shares the menu equally; e.g. three pages give each icon a
            // third.
            icon.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            icon.setOnClickListener(v -> mPager.setCurrentItem(page));
            mMenu.addView(icon);
        }
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Tracks the page last selected, starting from 0, so the page being left can be told
            // before the switch.
            private int mCurrent = 0;

            @Override
            public void onPageSelected(int position) {
                mPages.get(mCurrent).onDisableFence();
                mCurrent = position;
                refreshMenu();
            }
        });
        refreshMenu();
    }

    private void refreshMenu() {
        for (int i = 0; i < mMenu.getChildCount(); i++) {
            // Only the icon of the current page gets its active image and the selected state.
            boolean active = i == mPager.getCurrentItem();
            ImageView icon = (ImageView) mMenu.getChildAt(i);
            icon.setImageResource(active ? mMenuIconsActive.get(i) : mMenuIcons.get(i));
            icon.setSelected(active);
        }
    }

    private ConnexoonPagerFragment currentPage() {
        return mPages.get(mPager.getCurrentItem());
    }

    /**
     * Back leaves first the mode of the page shown (e.g. the ambiances' edit mode).
     */
    @Override
    public boolean onBackPressed() {
        // With no pages, Back is left to the host.
        return !mPages.isEmpty() && currentPage().onBackPressed();
    }

    private String scenarioName(String oid) {
        ActionGroup actionGroup = ActionGroupManager.getInstance().getActionGroupById(oid);
        // An unknown scenario id gives an empty name in the text.
        return actionGroup == null ? "" : actionGroup.getActionGroupName();
    }

    private void showForAWhile(View frame) {
        frame.setVisibility(View.VISIBLE);
        // Cancels the pending hide before posting a new one, so the frame stays three seconds
        // after the latest call; e.g. calls 2 s apart keep it 5 s in all.
        frame.removeCallbacks(mHideFrames);
        frame.postDelayed(mHideFrames, FRAME_DURATION_MS);
    }

    public void showLaunchScenarioFrame(String oid) {
        ((TextView) mLaunchFrame.findViewById(R.id.txt_launch_scenario)).setText(
                getString(R.string.connexoon_scenario_launched).replace("{name}", scenarioName(oid)));
        showForAWhile(mLaunchFrame);
    }

    public void showConditionGroupEvaluationProgress(boolean show) {
        mProgressFrame.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Tells whether the scenario's conditions held (it runs) or not (it does not).
     */
    public void showConditionFrame(boolean ok, String oid) {
        // The result ends the progress display, and the previous failure list is cleared until
        // setFailureDevices fills it.
        showConditionGroupEvaluationProgress(false);
        ((TextView) mConditionFrame.findViewById(R.id.txt_condition)).setText(
                getString(ok ? R.string.connexoon_condition_ok : R.string.connexoon_condition_failed)
                        .replace("{name}", scenarioName(oid)));
        ((TextView) mConditionFrame.findViewById(R.id.txt_failure_devices)).setText(null);
        showForAWhile(mConditionFrame);
    }

    /**
     * Lists the devices whose conditions failed, by name.
     */
    public void setFailureDevices(List<String> deviceUrls) {
        List<String> names = new ArrayList<>();
        // A null list leaves the failure text empty.
        if (deviceUrls != null) {
            for (String url : deviceUrls) {
                Device device = DeviceManager.getInstance().getDeviceByUrl(url);
                // A URL with no known device is shown as the URL itself.
                names.add(device == null ? url : device.getLabel());
            }
        }
        ((TextView) mConditionFrame.findViewById(R.id.txt_failure_devices)).setText(TextUtils.join("\n", names));
    }
}
