/*
 * Creates a "ChannelBlend" Link from a blend name, file and layer plus the inherited flip flag.
 * When the file name is storage-relative, the description is rewritten to a full path.
 */
package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.e.config.IntParameter;
import com.cyvirix.filters.core.node.Link;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.utils.StorageUtils;

@SuppressWarnings("unused")
public class ChannelBlendEffect extends FilterSettings implements FilterFactory {

    private IntParameter blendLayer;
    private String blendFile;
    private String blendName;

    @Override
    public FilterItem create(Context context, int width, int height) {
        Link link = new Link("ChannelBlend", blendName, blendFile, blendLayer.toParam(), isFlipped());
        // A leading slash marks a path relative to the storage directory
        if (blendFile.startsWith("/")) {
            // For "/textures/a.png" the description becomes the storage path followed by
            // "textures/a.png". A null blendFile has already thrown NullPointerException in the
            // check above, after the Link was built.
            link.setDescription(StorageUtils.getStoragePath(context) + blendFile.substring(1));
        }
        configure(link, context);

        return link;
    }
}
