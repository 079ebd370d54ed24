/*
 * Robolectric test of the tutorial screen. Launched with "currentPosition" 6, its pager must hold
 * seven pages and open on the last one, index 6. It must have built ImageView pages and finish
 * when skip is clicked.
 */
package com.cyvirix.autoblurcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlurCamTutorialActivityTest {

    @Test
    public void showsSevenPagesAndSkipCloses() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), BlurCamTutorialActivity.class).putExtra("currentPosition", 6);
        BlurCamTutorialActivity activity = Robolectric.buildActivity(BlurCamTutorialActivity.class, launch).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.tutorialPager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(6, pager.getCurrentItem());
        // Children exist only once setup has laid out the pager, so at least one page was
        // inflated.
        assertTrue(pager.getChildCount() > 0);
        assertTrue(pager.getChildAt(0) instanceof ImageView);

        activity.findViewById(R.id.skipTutorial).performClick();
        assertTrue(activity.isFinishing());
    }
}
