/*
 * When the owner's flash overlay finishes fading out, this listener sets it to GONE so it no
 * longer draws or takes layout space; start and repeat do nothing.
 */
package com.cyvirix.autoblurcamera;

import android.view.View;
import android.view.animation.Animation;

class FadeOutListener implements Animation.AnimationListener{

  final ShutterClickListener owner;

  FadeOutListener( ShutterClickListener owner ){
    this.owner = owner;
  }

  @Override public void onAnimationStart(Animation animation) {
  }
  @Override public void onAnimationRepeat(Animation animation) {
  }
  @Override public void onAnimationEnd(Animation animation) {
    owner.fadeView.setVisibility(View.GONE);
  }

}
