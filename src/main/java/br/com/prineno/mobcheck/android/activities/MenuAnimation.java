/*
 * Plays an animation resource on one view and changes its visibility around it. animateShow makes
 * the view visible as the animation starts. animateHide sets it to GONE only when the animation
 * ends, so the hide animation is seen before the view leaves the layout.
 */
package br.com.prineno.mobcheck.android.activities;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import lombok.RequiredArgsConstructor;

/**
 * Lombok generates the static of(Context, View) factory for the two final fields.
 */
@RequiredArgsConstructor(staticName = "of")
public class MenuAnimation {

  private final Context context;
  private final View view;

  public void animateHide(int animationResourceId) {
    Animation animation = AnimationUtils.loadAnimation(context, animationResourceId);
    animation.setAnimationListener(buildEndAnimationListener(view));
    view.startAnimation(animation);
  }

  public void animateShow(int animationResourceId) {
    Animation animation = AnimationUtils.loadAnimation(context, animationResourceId);
    animation.setAnimationListener(buildStartAnimationListener(view));
    view.startAnimation(animation);
  }

  /**
   * The view parameter shadows the field, but both callers pass the field itself, so the listener
   * always acts on the view this instance was built with.
   */
  private Animation.AnimationListener buildStartAnimationListener(View view) {
    return new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    };
  }

  private Animation.AnimationListener buildEndAnimationListener(View view) {
    return new Animation.AnimationListener() {

      @Override
      public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) { }

      @Override
      public void onAnimationStart(Animation animation) { }
    };
  }
}
