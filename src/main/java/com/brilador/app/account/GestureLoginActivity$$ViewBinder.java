/*
 * Copies GestureLoginActivity's views from the inflated layout into its fields and hooks the
 * forget-gesture button to forgetGesturePassword. ButterKnife.bind calls bind after the content
 * view is set, and unbind nulls the same five fields so the activity no longer holds the views.
 */
package com.brilador.app.account;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilador.app.R;

public class GestureLoginActivity$$ViewBinder<T extends GestureLoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Each line finds the view by id, failing with the quoted field name if the layout lacks it,
    // then casts it to the field's type.
    target.img_login_accout = finder.castView(finder.findRequiredView(source, R.id.img_login_accout, "field 'img_login_accout'"), R.id.img_login_accout, "field 'img_login_accout'");
    target.tv_phone = finder.castView(finder.findRequiredView(source, R.id.tv_phone, "field 'tv_phone'"), R.id.tv_phone, "field 'tv_phone'");
    target.lockPatternView = finder.castView(finder.findRequiredView(source, R.id.lockPatternView, "field 'lockPatternView'"), R.id.lockPatternView, "field 'lockPatternView'");
    target.messageTv = finder.castView(finder.findRequiredView(source, R.id.messageTv, "field 'messageTv'"), R.id.messageTv, "field 'messageTv'");
    // One lookup serves both the field and the click listener.
    View view = finder.findRequiredView(source, R.id.forgetGestureBtn, "field 'forgetGestureBtn' and method 'forgetGesturePassword'");
    target.forgetGestureBtn = finder.castView(view, R.id.forgetGestureBtn, "field 'forgetGestureBtn'");
    // DebouncingOnClickListener collapses rapid repeat taps into one forgetGesturePassword call,
    // which avoids opening the login page twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.forgetGesturePassword();
      }
    });
  }

  @Override public void unbind(T target) {
    target.img_login_accout = null;
    target.tv_phone = null;
    target.lockPatternView = null;
    target.messageTv = null;
    target.forgetGestureBtn = null;
  }
}
