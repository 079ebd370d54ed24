/*
 * Feeds a pager with tutorial pages. getItem builds a TutorialPage whose arguments carry its
 * position, and the page's view shows the picture at that index of pageImages. The caller chooses
 * pageCount, and it must not be larger than the seven images, because onCreateView indexes
 * pageImages by position.
 */
package com.cyvirix.autoblurcamera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The tutorial's pages, one picture each.
 */
class TutorialPagerAdapter extends FragmentPagerAdapter {

  static final int[] pageImages = {R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3,
      R.drawable.tutorial_4, R.drawable.tutorial_5, R.drawable.tutorial_6, R.drawable.tutorial_7};

  final int pageCount;

  TutorialPagerAdapter(FragmentManager fragmentManager, int pageCount) {
    super(fragmentManager);
    this.pageCount = pageCount;
  }

  @Override public int getCount() {
    return pageCount;
  }

  @Override public Fragment getItem(int position) {
    // The position travels in the argument Bundle rather than in a field, so a fragment that the
    // framework re-creates with its no-argument constructor still finds its picture.
    Fragment page = new TutorialPage();
    Bundle args = new Bundle();
    args.putInt("position", position);
    page.setArguments(args);
    return page;
  }

  public static class TutorialPage extends Fragment {
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      ImageView image = new ImageView(getActivity());
      image.setScaleType(ImageView.ScaleType.FIT_CENTER);
      image.setImageResource(pageImages[getArguments().getInt("position")]);
      return image;
    }
  }

}
