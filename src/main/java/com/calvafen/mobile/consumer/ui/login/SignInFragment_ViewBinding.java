/*
 * Connects SignInFragment to its inflated layout. It looks up each required view by id, assigns
 * the fragment's view fields, and routes clicks plus the password field's editor actions and
 * touches to the fragment's handlers. Clicks use ButterKnife's debouncing listener, which ignores
 * rapid repeat taps. Views that got listeners are kept so unbind can remove them all and clear the
 * fragment's fields; a second unbind throws.
 */
package com.calvafen.mobile.consumer.ui.login;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;

public class SignInFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind and used as the marker that bindings are gone.
   */
  private SignInFragment target;

  private View signUpView;

  private View forgotPasswordView;

  private View passwordView;

  private View signInView;

  private View guestCheckoutView;

  @SuppressLint("ClickableViewAccessibility")
  public SignInFragment_ViewBinding(final SignInFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from the layout; the description names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.sign_up, "field 'btnSignUp' and method 'onClickSignUp'");
    target.btnSignUp = view;
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSignUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password, "field 'btnForgotPassword' and method 'onClickForgotPassword'");
    target.btnForgotPassword = view;
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickForgotPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.password, "field 'passwordEditText', method 'onKeyPressedPassword', and method 'onTouchPassword'");
    // The password view must be an EditText, or the cast check throws.
    target.passwordEditText = Utils.castView(view, R.id.password, "field 'passwordEditText'", EditText.class);
    passwordView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Only the action id is passed on; the KeyEvent is dropped.
        return target.onKeyPressedPassword(p1);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouchPassword(p1);
      }
    });
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailEditText'", EditText.class);
    target.checkoutOptionsSection = Utils.findRequiredView(source, R.id.checkout_options_section, "field 'checkoutOptionsSection'");
    view = Utils.findRequiredView(source, R.id.sign_in, "method 'onClickSignIn'");
    signInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSignIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.guest_checkout, "method 'onClickGuestCheckout'");
    guestCheckoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGuestCheckout();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared before the fragment's references are reset.
    SignInFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSignUp = null;
    target.btnForgotPassword = null;
    target.passwordEditText = null;
    target.emailEditText = null;
    target.checkoutOptionsSection = null;

    // Removing listeners stops the views from holding the fragment after unbinding.
    signUpView.setOnClickListener(null);
    signUpView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    ((TextView) passwordView).setOnEditorActionListener(null);
    // The editor action and touch listeners on the password view are removed together before the
    // reference is dropped.
    passwordView.setOnTouchListener(null);
    passwordView = null;
    signInView.setOnClickListener(null);
    signInView = null;
    guestCheckoutView.setOnClickListener(null);
    guestCheckoutView = null;
  }
}
