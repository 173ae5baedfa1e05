/*
 * Binds ModifyGesturesActivity's back icon, pattern view and message text, and routes back-icon
 * clicks to back(); unbind releases those three references.
 */
package com.brilador.app.account;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilador.app.R;

public class ModifyGesturesActivity$$ViewBinder<T extends ModifyGesturesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The back view is looked up once and serves both the field and the debounced click listener,
    // so a burst of taps calls back() only once.
    View view = finder.findRequiredView(source, R.id.person_center_back, "field 'person_center_back' and method 'back'");
    target.person_center_back = finder.castView(view, R.id.person_center_back, "field 'person_center_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.back();
      }
    });
    target.lockPatternView = finder.castView(finder.findRequiredView(source, R.id.lockPatternView, "field 'lockPatternView'"), R.id.lockPatternView, "field 'lockPatternView'");
    target.messageTv = finder.castView(finder.findRequiredView(source, R.id.messageTv, "field 'messageTv'"), R.id.messageTv, "field 'messageTv'");
  }

  @Override public void unbind(T target) {
    target.person_center_back = null;
    target.lockPatternView = null;
    target.messageTv = null;
  }
}
