/*
 * Backs an image grid with one of two lists: scenario default icons held as drawable resource ids,
 * or photo Uris. The mPhotoMode flag decides which list drives the count, the items and the
 * rendering. Cells are recycled through a ViewHolder kept in each view's tag, and Picasso loads
 * every image, tagged with the application context. A selected cell is highlighted only in icon
 * mode.
 */
package com.lorvivik.connexoon_terrace.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon_terrace.ConnexoonT;
import com.lorvivik.connexoon_terrace.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PhotoIconAdapter extends BaseAdapter {
    private List<Uri> mUris;
    /**
     * Drawable resource ids; filled only by the no-argument constructor, so it stays empty for the
     * Uri constructor.
     */
    private List<Integer> mBitmaps = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * -1 means no selection, so no cell is green until setSelectedPosition is called.
     */
    private int mSelectedPosition = -1;
    /**
     * Starts in icon mode; setPhotoMode can only switch it to true, never back.
     */
    private boolean mPhotoMode = false;

    private class ViewHolder {
        private RelativeLayout mLayout;
        private RelativeLayout mLayoutColor;
        private ImageView mIcon;

        public ViewHolder(View _view) {
            mIcon = _view.findViewById(R.id.image);
            mLayout = _view.findViewById(R.id.layout);
            mLayoutColor= _view.findViewById(R.id.layout_color);
        }
    }

    public PhotoIconAdapter() {
        mUris = new ArrayList<Uri>();
        // Copied in array order, so position i shows the i-th default icon.
        for (final Integer i : ConnexoonT.ScenarioDefaultIconsRes) {
            mBitmaps.add(i);
        }
        mInflater = (LayoutInflater) Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The Uris are copied into a new list, so later changes to the caller's list do not show here.
     * The adapter still starts in icon mode with an empty icon list, so getCount is 0 until
     * setPhotoMode is called.
     */
    public PhotoIconAdapter(List<Uri> _uris, Bitmap _defaultBitmap) {
        mUris = new ArrayList<Uri>();
        if (_uris != null) {
            mUris.addAll(_uris);
        } else {
            mUris = new ArrayList<Uri>();
        }
        mInflater = (LayoutInflater) Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (mPhotoMode) {
            return mUris.size();
        } else {
            return mBitmaps.size();
        }
    }

    @Override
    public Object getItem(final int position) {
        if (mPhotoMode)
            return mUris.get(position);
        else
            return mBitmaps.get(position);
    }

    @Override
    public long getItemId(final int _position) {
        // The position doubles as the id, so ids are not stable when the data changes.
        return _position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Inflation and view lookups happen only for new cells; recycled cells reuse the holder
        // stored in their tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.cell_grid_image, viewGroup, false);

            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (mPhotoMode) {
            // fit() waits until the ImageView is measured; the placeholder shows while loading and
            // ic_warning shows on failure.
            Picasso.get()
                    .load(mUris.get(position))
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_warning)
                    .fit()
                    .centerCrop()
                    .tag(Connexoon.CONTEXT)
                    .into((holder.mIcon));
            // set the image crop
            holder.mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // make the background white
            holder.mLayoutColor.setBackgroundColor(Color.WHITE);
            // remove the padding
            holder.mIcon.setPadding(0,0,0,0);

        } else {
            Picasso.get()
                    .load(mBitmaps.get(position))
                    .tag(Connexoon.CONTEXT)
                    .into(holder.mIcon);
            // color green the background if it is selected
            if (mSelectedPosition == position) {
                // Both branches set a colour, so a recycled cell never keeps an old highlight.
                holder.mLayout.setBackgroundColor(Color.GREEN);
            } else {
                holder.mLayout.setBackgroundColor(Color.WHITE);
            }
        }

        return view;
    }

    /**
     * Set the photo mode for the adapter, otherwise the icon mode will be set
     */
    public void setPhotoMode() {
        // Does not call notifyDataSetChanged, so call it before the adapter is attached, or notify
        // afterwards.
        mPhotoMode = true;
    }

    /**
     * Set the position selected, it will be colored green
     * @param _position the position selected
     */
    public void setSelectedPosition(int _position) {
        mSelectedPosition = _position;
        // Redraws every visible cell so the old highlight is cleared; -1 or any position with no
        // cell leaves nothing green.
        notifyDataSetChanged();
    }
}
