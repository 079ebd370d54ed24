/*
 * Hands the whole job to a ChannelBlendFilter built on each call. colourBlend paints a solid BGRA
 * Mat of the frame's size and saves it. It then points the source link at that file and at this
 * step's input and output files before building the blend. init must run first. The link inside
 * settings is changed on every call, and each blend is disposed right after its one use.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.cyvirix.errors.FilterException;
import com.cyvirix.filters.core.node.Link;
import com.cyvirix.filters.core.node.Wrapper;
import com.cyvirix.filters.edit.channelblend.ChannelBlendFilter;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.utils.StorageUtils;
import com.ralveno.filters.BaseFilter;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.highgui.Highgui;

/**
 * Colour overlay: a solid layer of the wrapper's colour (ARGB) blended over the image by
 * the source link's blend mode at its strength (target). The layer file is written to the
 * storage folder and handed to the blend as the link's description.
 */
public class WrapperFilter extends BaseFilter {
    private Wrapper settings;
    private Context context;

    @Override
    public boolean init(int width, int height, FilterItem item, Context context) {
        settings = (Wrapper) item;
        this.context = context;
        return true;
    }

    private ChannelBlendFilter colourBlend(int width, int height) {
        int colour = settings.getColor();
        // The Scalar order is blue, green, red, alpha, which is the channel order imwrite uses for
        // four-channel images.
        Mat layer = new Mat(height, width, CvType.CV_8UC4,
                new Scalar(Color.blue(colour), Color.green(colour), Color.red(colour), Color.alpha(colour)));
        // Uses the same path on every call, so each run overwrites the previous layer file.
        String layerFile = StorageUtils.getStoragePath(context) + "color_overlay.png";
        Highgui.imwrite(layerFile, layer);
        layer.release();
        Link link = settings.getSource();
        link.setDescription(layerFile);
        // The blend reads and writes the files this step was given.
        link.setName(settings.getName());
        link.setKey(settings.getKey());
        return new ChannelBlendFilter(width, height, link, context);
    }

    @Override
    public Bitmap filterBitmap(Bitmap bitmap) throws FilterException {
        ChannelBlendFilter blend = colourBlend(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = blend.filterBitmap(bitmap);
        blend.dispose();
        return result;
    }

    @Override
    public Mat filterMat(Mat mat) {
        ChannelBlendFilter blend = colourBlend(mat.width(), mat.height());
        Mat result = blend.filterMat(mat);
        blend.dispose();
        return result;
    }
}
