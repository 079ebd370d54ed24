package com.cyvirix.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetCopierTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void copiesAnAssetFolderToStorage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File out = new File(temp.getRoot(), "copy");

        boolean copied = new AssetCopier(context).copyAssetDir(context.getAssets(), "fonts", out.getPath());

        assertTrue(copied);
        File font = new File(out, "Roboto-Regular.ttf");
        assertEquals(new File("src/main/assets/fonts/Roboto-Regular.ttf").length(), font.length());
    }
}
