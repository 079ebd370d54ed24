/*
 * Mutable static settings with no logic of their own: preview and crop size limits, a JPEG quality
 * of 50, output and storage paths, screen size and a share counter.
 */
package com.cyvirix.config;

public class AppConfig {
    public static int previewWidthLimit = 2000;
    public static int previewHeightLimit = 1200;

    public static int maxDimension = 2600;
    public static int cropWidth = 2000;
    public static int cropHeight = 2000;

    public static int jpegQuality = 50;

    public static String outputPath;
    public static float scaleFactor = 1;

    public static int screenHeight = 0;

    public static int screenWidth;
    public static int shareCount = 0;

    public static String storagePath;
}
