/*
 * Lays out four ambiance tiles, each matched by slot index with a trigger view and a delete cross,
 * and routes each tap by its 1-based position to running the tile's scenario or, in edit mode, to
 * editing it. The images come from two parallel slot lists that setImageForWidget fills and
 * refreshOnlyImages draws on each resume. A long press enters edit mode only after
 * activateLongPress, and Back or hideAllDelete leaves it.
 */
package com.lorvivik.connexoon.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.utils.AnimationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A grid of four ambiance tiles (positions 1 to 4: left top, right top, left bottom, right bottom).
 * A tap on a tile runs its scenario; after a long press (when activated) the grid is in edit mode:
 * a tap edits the tile and its cross deletes it.
 */
public class ConnexoonAmbianceFragment extends ConnexoonPagerFragment {

    /**
     * Callbacks for the host; within this class only onScenarioClicked(String) is sent, through
     * notifyOnScenarioSelected.
     */
    public interface AmbianceFragmentListener {
        void onScenarioClicked(int position);

        void onScenarioClicked(String oid);

        void onHomeEvaluate(boolean evaluating);

        void onConEvaluationSuccess(String oid);

        void onConEvaluationFailed(List<String> deviceUrls, String oid);
    }

    /**
     * Per slot (0 to 3): the tile's icon resource (-1 for none) and its picture (null for none).
     */
    protected List<Integer> mResources = new ArrayList<>(Arrays.asList(-1, -1, -1, -1));
    /**
     * Same slot order as mResources; when a slot has both, refreshOnlyImages shows the picture.
     */
    protected List<Bitmap> mResourcesBitmap = new ArrayList<>(Arrays.asList((Bitmap) null, null, null, null));
    protected ImageView mLeftTop;
    protected ImageView mRightTop;
    protected ImageView mLeftBot;
    protected ImageView mRightBot;
    /**
     * True in edit mode: taps call the edit handlers instead of running scenarios, and crosses may
     * show.
     */
    protected boolean deleteMode = false;

    /**
     * These three arrays use index 0 to 3 in the order left top, right top, left bottom, right
     * bottom; a tile's position is its index plus 1.
     */
    private ImageView[] mTiles;
    private ImageView[] mTriggers;
    private View[] mDeletes;
    private AmbianceFragmentListener mListener;
    /**
     * Until activateLongPress is called, long presses are left unconsumed, so releasing one still
     * counts as a tap.
     */
    private boolean mLongPress = false;

    public void setListener(AmbianceFragmentListener listener) {
        mListener = listener;
    }

    /**
     * A long press on a tile then opens the edit mode.
     */
    public void activateLongPress() {
        mLongPress = true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ambiance, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLeftTop = view.findViewById(R.id.tile_left_top);
        mRightTop = view.findViewById(R.id.tile_right_top);
        mLeftBot = view.findViewById(R.id.tile_left_bottom);
        mRightBot = view.findViewById(R.id.tile_right_bottom);
        mTiles = new ImageView[]{mLeftTop, mRightTop, mLeftBot, mRightBot};
        mTriggers = new ImageView[]{view.findViewById(R.id.trigger_left_top), view.findViewById(R.id.trigger_right_top),
                view.findViewById(R.id.trigger_left_bottom), view.findViewById(R.id.trigger_right_bottom)};
        mDeletes = new View[]{view.findViewById(R.id.delete_left_top), view.findViewById(R.id.delete_right_top),
                view.findViewById(R.id.delete_left_bottom), view.findViewById(R.id.delete_right_bottom)};
        for (int i = 0; i < 4; i++) {
            // Positions are 1-based, so index 0 becomes position 1.
            final int position = i + 1;
            mTiles[i].setOnClickListener(v -> onTileClicked(position));
            mTiles[i].setOnLongClickListener(v -> {
                if (!mLongPress) {
                    return false;
                }
                // Enters edit mode and consumes the press, so no tap follows it.
                showAllDelete();
                return true;
            });
            // The cross reports its tile's 1-based position to onDeleteClicked.
            mDeletes[i].setOnClickListener(v -> onDeleteClicked(position));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the tiles each time the page resumes, so images changed elsewhere show on
        // return.
        refreshOnlyImages();
    }

    /**
     * Positions other than 1 to 3 fall to the default branch and act as the right bottom tile.
     */
    private void onTileClicked(int position) {
        switch (position) {
            case 1:
                if (deleteMode) onEditLeftTopClicked(); else onLeftTopClicked();
                break;
            case 2:
                if (deleteMode) onEditRightTopClicked(); else onRightTopClicked();
                break;
            case 3:
                if (deleteMode) onEditLeftBottomClicked(); else onLeftBottomClicked();
                break;
            default:
                if (deleteMode) onEditRightBottomClicked(); else onRightBottomClicked();
                break;
        }
    }

    /**
     * Passes the tile's own view and the trigger with the same slot index.
     */
    protected void onLeftTopClicked() {
        startActionGroupWithTrigger(1, mLeftTop, mTriggers[0]);
    }

    protected void onRightTopClicked() {
        startActionGroupWithTrigger(2, mRightTop, mTriggers[1]);
    }

    protected void onLeftBottomClicked() {
        startActionGroupWithTrigger(3, mLeftBot, mTriggers[2]);
    }

    protected void onRightBottomClicked() {
        startActionGroupWithTrigger(4, mRightBot, mTriggers[3]);
    }

    protected void onEditLeftTopClicked() {
    }

    protected void onEditRightTopClicked() {
    }

    protected void onEditLeftBottomClicked() {
    }

    protected void onEditRightBottomClicked() {
    }

    /**
     * Runs the scenario of the tile at position (1 to 4).
     */
    protected void startActionGroupWithTrigger(int position, ImageView status, ImageView trigger) {
    }

    /**
     * @return the id of the scenario of the tile at position (1 to 4), or null
     */
    protected String isScenarioPresent(int position) {
        // Null here means no tile counts as holding a scenario, so no cross shows unless a
        // subclass overrides this.
        return null;
    }

    protected void onDeleteClicked(int position) {
    }

    /**
     * Fills mResources and mResourcesBitmap from the app's ambiances.
     */
    public void setImageForWidget() {
    }

    /**
     * Reads the ambiances again and shows each tile's icon or picture, or the empty tile.
     */
    protected void refreshOnlyImages() {
        // Refills the slot lists before the view check, so they are current even when there are no
        // tiles yet.
        setImageForWidget();
        if (mTiles == null) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            // A picture wins over an icon: a slot with both shows the bitmap.
            if (mResourcesBitmap.get(i) != null) {
                mTiles[i].setImageBitmap(mResourcesBitmap.get(i));
                mTiles[i].setBackgroundColor(Connexoon.APP_COLOR_LIGHT);
            } else if (mResources.get(i) != -1) {
                mTiles[i].setImageResource(mResources.get(i));
                mTiles[i].setBackgroundColor(Connexoon.APP_COLOR_LIGHT);
            } else {
                // resetBackGround takes a 1-based position, hence i + 1; the cross it hides is set
                // again just below.
                resetImage(mTiles[i]);
                resetBackGround(i + 1);
            }
            // A cross shows only in edit mode and only on a tile with a scenario; e.g. edit mode
            // with only slot 3 filled shows one cross.
            mDeletes[i].setVisibility(deleteMode && isScenarioPresent(i + 1) != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the empty tile, which offers to create an ambiance.
     */
    protected void resetImage(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(R.drawable.sl_icon_scenario_more);
        }
    }

    protected void resetBackGround(int position) {
        // Positions outside 1 to 4, or calls before the view exists, do nothing.
        if (position < 1 || position > 4 || mTiles == null) {
            return;
        }
        mTiles[position - 1].setBackgroundResource(R.color.connexoon_ambiance_empty);
        mDeletes[position - 1].setVisibility(View.GONE);
    }

    protected void animate(ImageView view) {
        if (view != null) {
            view.startAnimation(AnimationUtils.loadAnimation(Connexoon.CONTEXT, R.anim.anim_scale_ifthen));
        }
    }

    protected void notifyOnScenarioSelected(String oid) {
        if (mListener != null) {
            mListener.onScenarioClicked(oid);
        }
    }

    /**
     * Shows the cross only on tiles where isScenarioPresent gives an id.
     */
    private void showAllDelete() {
        deleteMode = true;
        for (int i = 0; i < 4; i++) {
            mDeletes[i].setVisibility(isScenarioPresent(i + 1) != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Leaves the edit mode.
     */
    protected void hideAllDelete() {
        deleteMode = false;
        // The crosses exist only after onViewCreated; before that only the mode flag is reset.
        if (mDeletes != null) {
            for (View delete : mDeletes) {
                delete.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back in edit mode only leaves it and reports true, so the host does not go back further.
        if (deleteMode) {
            hideAllDelete();
            return true;
        }
        return false;
    }
}
