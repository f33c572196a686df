/*
 * Connects SettingsActivity to its layout: the constructor looks up four text views and stores
 * them in the activity's fields, then attaches a click listener to each of seven views that calls
 * the matching activity method. Each clicked view is kept in its own field so unbind can detach
 * its listener later. unbind then clears the activity fields and the listeners, and may be called
 * only once.
 */
package com.dalmerix.igrimace;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  /**
   * Each of these seven fields holds one clicked view, kept only so unbind can remove its listener
   * and drop the reference.
   */
  private View view2131689720;

  private View view2131689719;

  private View view2131689711;

  private View view2131689715;

  private View view2131689716;

  private View view2131689717;

  private View view2131689713;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // With no source view given, the window's decor view is used, so lookups search the whole
    // content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not a TextView; the quoted
    // description names the field in that error.
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", TextView.class);
    target.expireAt = Utils.findRequiredViewAsType(source, R.id.expireAt, "field 'expireAt'", TextView.class);
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    target.operatorInfo = Utils.findRequiredViewAsType(source, R.id.operatorInfo, "field 'operatorInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.feedback, "method 'gotoFeedback'");
    view2131689720 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not open a screen or dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "method 'shareApp'");
    view2131689719 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.goto_account_settings, "method 'gotoAccountSettings'");
    view2131689711 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoAccountSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.backup_manage, "method 'gotoBackup'");
    view2131689715 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoBackup();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_agreement, "method 'showUserAgreement'");
    view2131689716 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showUserAgreement();
      }
    });
    // Here a tap on check_update calls checkUpdate, which opens the version update UI.
    view = Utils.findRequiredView(source, R.id.check_update, "method 'checkUpdate'");
    view2131689717 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkUpdate();
      }
    });
    view = Utils.findRequiredView(source, R.id.set_operator, "method 'setOperatorInfo'");
    view2131689713 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setOperatorInfo();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // Clearing target first makes a second unbind fail fast with this exception, rather than
    // clearing the listeners again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nickname = null;
    target.expireAt = null;
    target.version = null;
    target.operatorInfo = null;

    // Removing each listener before nulling its view field stops the views, which may outlive this
    // object, from calling back into the released activity.
    view2131689720.setOnClickListener(null);
    view2131689720 = null;
    view2131689719.setOnClickListener(null);
    view2131689719 = null;
    view2131689711.setOnClickListener(null);
    view2131689711 = null;
    view2131689715.setOnClickListener(null);
    view2131689715 = null;
    view2131689716.setOnClickListener(null);
    view2131689716 = null;
    view2131689717.setOnClickListener(null);
    view2131689717 = null;
    view2131689713.setOnClickListener(null);
    view2131689713 = null;
  }
}
