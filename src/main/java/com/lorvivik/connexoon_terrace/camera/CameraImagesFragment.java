/*
 * Shows a grid where the user picks either a built-in icon or a gallery photo for a camera
 * scenario, then moves on to the next creation step. newInstance stores the scenario position and
 * step through setValue. onActivityCreated wires the tabs and grid and builds the icon adapter.
 * The Photos and Icons tabs flip isIconClicked and rebuild the adapter through setIcons. The OK
 * button, or tapping a photo, calls goToNextFragment, which picks the next fragment from the mode,
 * mSelectedPosition and uri.
 */
package com.lorvivik.connexoon_terrace.camera;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.models.ActionGroup;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;
import com.lorvivik.connexoon.utils.AnimationUtils;
import com.lorvivik.connexoon_terrace.ConnexoonT;
import com.lorvivik.connexoon_terrace.R;
import com.lorvivik.connexoon_terrace.adapter.PhotoIconAdapter;
import com.lorvivik.connexoon_terrace.camera.modified.CameraScenarioCreateFragmentModified;
import com.lorvivik.connexoon_terrace.manager.TerraceAmbianceManager;

import java.util.ArrayList;
import java.util.List;

public class CameraImagesFragment extends ConnexoonFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String TAG = "CameraImagesFragment";
    /**
     * Static, so it is loaded once from the application context and shared by every instance.
     */
    private static final Animation animScale = AnimationUtils.loadAnimation(Connexoon.CONTEXT, R.anim.anim_scale_ifthen);
    /**
     * Static, so the device id read in setValue is shared by all instances.
     */
    private static String imei;
    private Uri uri = null;

    /**
     * True while the icon tab is shown. setIcons, the OK check and goToNextFragment all branch on
     * it.
     */
    private boolean isIconClicked = true;
    private TextView mIcons, mPhotos, mOk;
    private GridView mGrid;
    private PhotoIconAdapter mAdapter;
    private int mSelectedPosition = 0;
    /**
     * tempPos keeps the icon selection while the photo tab is open, so switching back to Icons
     * restores it.
     */
    private int mPosition = -1, mStep = -1, tempPos = 0;
    /**
     * Empty until the photo tab is opened, then it is the manager's live URI list, so grid
     * positions index straight into it.
     */
    private List<Uri> thumbnails = new ArrayList<>();
    /**
     * This is the same live list the manager fills when a background load ends. It may still be
     * empty when the photo tab is opened.
     */
    List<Uri> _uris = CameraImageManager.getInstance().getUri();

    public static CameraImagesFragment newInstance(int ambianceOrZone, int step){
        CameraImagesFragment f = new CameraImagesFragment();
        f.setValue(ambianceOrZone, step);
        return f;
    }

    public static CameraImagesFragment newInstance(int position, int selectedPosition, int step) {
        CameraImagesFragment f = new CameraImagesFragment();
        f.setValue(position, selectedPosition,step);
        return f;
    }

    public void setValue(int ambianceOrZone, int step){
        mPosition = ambianceOrZone ;
        mStep = step;
        imei = Connexoon.getImei();
    }

    public void setValue(int ambianceOrZone, int selectedPos, int step){
        mPosition = ambianceOrZone ;
        mSelectedPosition = selectedPos;
        mStep = step;
        isIconClicked = true;
        imei = Connexoon.getImei();

        // Search through the existing Action Groups ...
        for (ActionGroup ag : new ArrayList<>(ActionGroupManager.getInstance().getActionGroups())) {
            // ... and only work with action groups made specifically for the Connexoon ...
            String ct = ActionGroupMetaDataParser.getConnexoonTypeFromMetaData(ag.getMetadata());
            String current = ActionGroupMetaDataParser.getPhoneId(ag.getMetadata());
            // Only groups tagged with this app's Connexoon type and created on this device (phone
            // id equal to imei) are considered.
            if(ct != null
                    && ct.equals(ConnexoonT.TAG)
                    && current != null
                    && imei.equals(current)) {
                // ... and get the position (used as an identifier between position/threshold ...
                String position = ActionGroupMetaDataParser.getInternalPosition(ag.getMetadata());
                if(position != null) {
                    // Integer.parseInt throws NumberFormatException if the stored position is not
                    // a decimal integer, and the exception leaves setValue.
                    if(mPosition == Integer.parseInt(position)) {
                        // ... now that we found the correct scenario, read its image preset
                        ActionGroupMetaDataParser.getImagePresetPosition(ag.getMetadata());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vi = inflater.inflate(R.layout.fragment_camera_images, container, false);

        mPhotos = vi.findViewById(R.id.txt_photos);
        mIcons = vi.findViewById(R.id.txt_icons);
        mOk = vi.findViewById(R.id.txt_ok);

        mGrid = vi.findViewById(R.id.grid);
        View back = vi.findViewById(R.id.imgbtn_back);
        back.setOnClickListener(mBackClickListener);

        return vi;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // While isPopping is set, no listeners or adapter are installed, so the screen stays
        // inert.
        if(TerraceAmbianceManager.isPopping) return;
        mPhotos.setOnClickListener(this);
        mIcons.setOnClickListener(this);
        mOk.setOnClickListener(this);

        // setIcons creates mAdapter, so it must run before setSelectedPosition.
        setIcons();
        mAdapter.setSelectedPosition(mSelectedPosition);
        mGrid.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_photos) {
            // The icon selection is saved only when leaving the icon tab. Pressing Photos twice
            // keeps it: icon 5 sets tempPos to 5; a second press keeps 5, and Icons restores 5.
            if (isIconClicked) tempPos = mSelectedPosition;
            mIcons.setBackgroundColor(getResources().getColor(R.color.grey));
            mPhotos.setBackgroundColor(Color.WHITE);
            isIconClicked = false;
            thumbnails = CameraImageManager.getInstance().getUri();
            setIcons();
            mAdapter.notifyDataSetChanged();
            mAdapter.setSelectedPosition(0);
            mSelectedPosition = 0;
            // Before the manager's load finishes the list is empty, uri stays unset and OK does
            // nothing in photo mode. Otherwise the first photo is preselected, matching grid index
            // 0.
            if(_uris == null || _uris.size() == 0) return;
            uri = _uris.get(0);
        } else if (id == R.id.txt_icons) {
            mSelectedPosition = tempPos;
            // Clearing uri ensures a later return to photo mode requires a fresh photo choice.
            uri = null;
            mPhotos.setBackgroundColor(getResources().getColor(R.color.grey));
            mIcons.setBackgroundColor(Color.WHITE);
            isIconClicked = true;
            setIcons();
            mAdapter.notifyDataSetChanged();
            mAdapter.setSelectedPosition(mSelectedPosition);
        } else if (id == R.id.txt_ok) {
            // Photo mode needs a chosen URI before continuing. Icon mode always proceeds.
            if(!isIconClicked){
                if(uri == null) return;
            }
            goToNextFragment();
        }
    }
    private void goToNextFragment(){
        // A position of -1 stops navigation.
        if(mSelectedPosition == -1) return;
        // Icon mode passes the chosen icon index, the scenario position and the next step number
        // (mStep + 1).
        if(isIconClicked)
            replaceFragment(CameraScenarioCreateFragment.newInstance(mSelectedPosition, mPosition, mStep + 1), true,
                    FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
        else {
            if(uri == null){
                // Falls back to a default scenario icon if the uri is null.
                replaceFragment(CameraScenarioCreateFragment.newInstance(mSelectedPosition,mPosition,mStep + 1), true,
                        FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
            }
            else replaceFragment(CameraScenarioCreateFragmentModified.newInstance(uri, mPosition, mStep + 1), true,
                    FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection is recorded in both modes. Icon mode waits for OK, while photo mode navigates
        // at once with the tapped image.
        mSelectedPosition = position;
        mAdapter.setSelectedPosition(position);
        view.startAnimation(animScale);
        if(!isIconClicked) {
            // The adapter was built from this same list, so the tapped position maps directly to
            // its URI.
            uri = thumbnails.get(position);
            goToNextFragment();
        }
    }
    /**
     * Each call builds a new adapter, which drops the previous highlight, so callers reapply
     * setSelectedPosition afterwards. The icon tab uses the default adapter; the photo tab wraps
     * thumbnails and switches the adapter into photo mode.
     */
    private void setIcons() {
        boolean photos = true;
        if(isIconClicked) {
            photos = false;
            mAdapter = new PhotoIconAdapter();
        } else {
            mAdapter = new PhotoIconAdapter(thumbnails,null);
        }
        if(photos) {
            mAdapter.setPhotoMode();
        }
        mGrid.setAdapter(mAdapter);

    }
}
