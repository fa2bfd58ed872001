package com.lorvivik.connexoon.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;
import com.lorvivik.connexoon.utils.ImageUtils;
import com.lorvivik.connexoon.widgets.WidgetConfig;
import com.lorvivik.connexoon_terrace.ConnexoonT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The pictures of the action groups that the home-screen widget shows, read from their metadata.
 */
public class ActionGroupImageHelper {

    /**
     * The picture of one widget entry: a photo (its content uri) or a drawable (-1 for none).
     */
    public static class WidgetActionGroup {
        private final Uri uri;
        private final int bitmapRes;

        WidgetActionGroup(Uri uri, int bitmapRes) {
            this.uri = uri;
            this.bitmapRes = bitmapRes;
        }

        public Uri getUri() {
            return uri;
        }

        public int getBitmapRes() {
            return bitmapRes;
        }
    }

    /**
     * One picture per entry, in order: the photo of its metadata, else its preset icon among the app
     * type's presets, else the default ambiance icon when defaultIcon is set, or none.
     */
    public static List<WidgetActionGroup> assignImagesForActionGroup(Connexoon.Type type, boolean defaultIcon, List<WidgetConfig> configs) {
        List<WidgetActionGroup> images = new ArrayList<>();
        if (configs == null)
            return images;
        List<Integer> presets = type == Connexoon.Type.TERRACE ? ConnexoonT.ScenarioDefaultIconsRes : Collections.<Integer>emptyList();
        for (WidgetConfig config : configs) {
            String metaData = config == null ? null : config.getMetaData();
            String uri = metaData == null || metaData.isEmpty() ? null : ActionGroupMetaDataParser.getUriFromMetaData(metaData);
            int res = defaultIcon ? R.drawable.ic_default_ambiance : -1;
            if (uri == null && metaData != null && !metaData.isEmpty() && ActionGroupMetaDataParser.isImagePreset(metaData)) {
                int position = ActionGroupMetaDataParser.getImagePresetPosition(metaData);
                if (position >= 0 && position < presets.size())
                    res = presets.get(position);
            }
            images.add(new WidgetActionGroup(uri == null ? null : Uri.parse(uri), res));
        }
        return images;
    }

    /**
     * The photo scaled and cropped to a widget tile, or null when it cannot be read.
     */
    public static Bitmap getThumbnail(Context context, Uri uri) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.width_widget_element);
        return ImageUtils.getThumbnail(uri, size, size);
    }
}
