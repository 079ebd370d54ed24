/*
 * Renders a greyscale frame as an ink sketch into out, which must already hold the paper tone. The
 * frame is box-blurred, pixels darker than the threshold are overwritten with a rescaled tone, and
 * dilated Canny edges of the blurred frame are then stamped black over that. All Mats come from
 * the caller and are only filled here, never released. Only the stroke kernel is created and freed
 * inside the method.
 */
package com.ralveno.filters.artistic;

import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Greyscale ink-sketch stylisation of one camera frame: a smoothed copy of the frame is shaded
 * below a threshold, and its edges are drawn as black strokes on the paper-white output. Every
 * step touches each pixel, so the time per frame grows with the pixel count.
 */
public class ImageFilterBasicArtistic {

	public ImageFilterBasicArtistic() {
	}

	/**
	 * grey is the 8-bit frame; out (same size, 8-bit) holds the paper and receives the drawing.
	 * smooth, edges, shade and work are work Mats of the same size. Pixels whose smoothed value is
	 * below threshold are shaded from darkTone (black) up to lightTone (just below threshold); the
	 * rest keep the paper. Edges found by Canny between edgeLow and edgeHigh on the frame smoothed
	 * with a kernel x kernel box are widened to strokeWidth x strokeHeight and drawn in black.
	 */
	public void applyArtisticFilter(Mat grey, Mat out, Mat smooth, Mat edges, Mat shade, Mat work, int threshold,
			int edgeLow, int edgeHigh, int darkTone, int lightTone, int kernel, int strokeWidth, int strokeHeight) {
		Imgproc.blur(grey, smooth, new Size(kernel, kernel));

		// shading: 0..threshold maps linearly onto darkTone..lightTone
		Imgproc.threshold(smooth, shade, threshold - 1, 255, Imgproc.THRESH_BINARY_INV);
		// Linear rescale, saturated to 8 bits: with threshold 100, darkTone 0 and lightTone 90, a
		// smoothed 50 becomes 45. Pixels at or above the threshold are computed too, but the mask
		// keeps them out of the copy below.
		smooth.convertTo(work, -1, (lightTone - darkTone) / (double) threshold, darkTone);
		work.copyTo(out, shade);

		// ink strokes along the edges, thicker on larger frames
		Imgproc.Canny(smooth, edges, edgeLow, edgeHigh);
		Mat pen = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE,
				new Size(Math.max(1, strokeWidth), Math.max(1, strokeHeight)));
		Imgproc.dilate(edges, edges, pen);
		pen.release();
		// Runs after the shading so strokes stay black where they cross shaded areas.
		out.setTo(new Scalar(0), edges);
	}
}
