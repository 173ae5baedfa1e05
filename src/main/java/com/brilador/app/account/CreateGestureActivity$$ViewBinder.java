/*
 * Connects CreateGestureActivity's fields to views in its inflated layout and wires three click
 * handlers, so the activity needs no findViewById or setOnClickListener calls of its own. bind
 * looks up each id through the finder, casts the view to the field's declared type and stores it.
 * unbind clears the six fields again.
 */
package com.brilador.app.account;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilador.app.R;
import com.star.lockpattern.widget.LockPatternIndicator;
import com.star.lockpattern.widget.LockPatternView;

/**
 * bind 文件格式
 */
public class CreateGestureActivity$$ViewBinder<T extends CreateGestureActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent, so every bound view
    // must exist in the layout passed as source.
    view = finder.findRequiredView(source, R.id.img_back, "field 'img_back' and method 'back'");
    target.img_back = finder.castView(view, R.id.img_back, "field 'img_back'");
    // The debouncing listener drops clicks that arrive right after one it has handled, so a quick
    // double tap does not call back() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
    target.lockPatternIndicator = finder.castView(finder.findRequiredView(source, R.id.lockPatterIndicator, "field 'lockPatternIndicator'"), R.id.lockPatterIndicator, "field 'lockPatternIndicator'");
    target.lockPatternView = finder.castView(finder.findRequiredView(source, R.id.lockPatternView, "field 'lockPatternView'"), R.id.lockPatternView, "field 'lockPatternView'");
    view = finder.findRequiredView(source, R.id.resetBtn, "field 'resetBtn' and method 'resetLockPattern'");
    target.resetBtn = finder.castView(view, R.id.resetBtn, "field 'resetBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.resetLockPattern();
      }
    });

    view = finder.findRequiredView(source, R.id.tv_next, "field 'tv_next' and method 'nextLockPattern'");
    target.tv_next = finder.castView(view, R.id.tv_next, "field 'tv_next'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nextLockPattern();
      }
    });
    target.messageTv = finder.castView(finder.findRequiredView(source, R.id.messageTv, "field 'messageTv'"), R.id.messageTv, "field 'messageTv'");
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.img_back = null;
    target.lockPatternIndicator = null;
    target.lockPatternView = null;
    target.resetBtn = null;
    target.tv_next = null;
    target.messageTv = null;
  }
}
