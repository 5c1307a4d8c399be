/*
 * Runs the launch screen. A propeller spins and a title slides in while a background thread asks
 * the application for the current user. With no user, the login and register row fades in and each
 * button opens AccountActivity for a result. With a user, or after an OK result, a Message
 * carrying the User goes to startHandler, which opens MainActivity 3000 ms later and finishes. The
 * two handlers share the main thread: animationHandler reveals the button row and startHandler
 * does the hand-off.
 */
package im.fir.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.InjectView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import im.fir.android.R;
import im.fir.android.app.FirApplication;
import im.fir.android.module.User;
import im.fir.android.views.ButtonFlat;

public class LoadActivity extends BaseActivity {

  Context mContext;

  @InjectView(R.id.ivPropeller)
  ImageView mIvPropeller;

  @InjectView(R.id.load_title)
  RelativeLayout mLoadTitle;

  @InjectView(R.id.ll)
  LinearLayout mLL;

  @InjectView(R.id.btn_signin)
  ButtonFlat mBtnLogin;

  @InjectView(R.id.btn_reg)
  ButtonFlat mBtnReg;

  /**
   * Only what == 0 is acted on, and it fades mLL in. Title animations send it 400 ms after they
   * end when the buttons should appear.
   */
  Handler animationHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          animateViewIn(mLL);
          break;
      }
    }
  };

  /**
   * Ignores what and expects msg.obj to be a User. MainActivity reads it back from the "user"
   * extra as a Parcelable. finish() takes the launch screen off the back stack, so Back does not
   * return to it.
   */
  Handler startHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      User user = (User) msg.obj;
      Intent intent = new Intent(LoadActivity.this, MainActivity.class);
      intent.putExtra("user", user);
      startActivity(intent);
      finish();
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before any content is added, so these calls come before
    // super.onCreate.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    // Fullscreen is forced only below API 11.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    super.onCreate(savedInstanceState);
    mContext = this;
    initViews();
    // getCurrentUser runs off the main thread. Views are touched only inside runOnUiThread.
    new Thread(new Runnable() {

      @Override
      public void run() {
        //获取当前用户....
        final User user = ((FirApplication) getApplication()).getCurrentUser();

        runOnUiThread(new Runnable() {
          @Override public void run() {
            // With no user, showTitle replays the slide. Its end schedules the button reveal, and
            // the clicks are wired only now.
            if (user == null) {
              showTitle();
              mBtnLogin.setOnClickListener(clickListener);
              mBtnReg.setOnClickListener(clickListener);
            } else {
              //有用户,,展示头..
              animateLoadTitle(false);
              //隐藏登录,,注册..
              animationHandler.removeMessages(0);
              // animateLoadTitle(false) replays the title without scheduling a reveal.
              // removeMessages(0) drops a reveal already queued by the first
              // animateLoadTitle(true). Hiding mLL keeps the buttons out of sight for the
              // hand-off.
              mLL.setVisibility(View.GONE);
              Message message = new Message();
              message.obj = user;
              message.what = 0;
              // startHandler does not check what. The 3000 ms delay lets the title stay on screen
              // before MainActivity opens.
              startHandler.sendMessageDelayed(message, 3000);
            }
          }
        });
      }
    }).start();
  }

  /**
   * Both buttons open AccountActivity with request code 1 and a "type" extra of "login" or "reg".
   * The outcome arrives in onActivityResult, and other ids do nothing.
   */
  View.OnClickListener clickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      Intent intent = null;
      switch (v.getId()) {
        case R.id.btn_signin:
          intent = new Intent(LoadActivity.this, AccountActivity.class);
          intent.putExtra("type", "login");
          startActivityForResult(intent, 1);
          break;
        case R.id.btn_reg:
          intent = new Intent(LoadActivity.this, AccountActivity.class);
          intent.putExtra("type", "reg");
          startActivityForResult(intent, 1);
          break;
      }
    }
  };

  @Override protected int getLayoutResource() {
    return R.layout.activity_load;
  }

  @Override protected void onDestroy() {
    // a hand-off still pending must not open MainActivity from a screen that is gone
    startHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  private void initViews() {
    startPropellerAnimation(mIvPropeller);
    hideActionBar();
    animateLoadTitle(true);
  }

  /**
   * getSupportActionBar may return null. Any exception is swallowed so a missing action bar does
   * not stop the screen.
   */
  private void hideActionBar() {
    try {
      ActionBar mActionBar = getSupportActionBar();
      if (mActionBar != null) mActionBar.hide();
    } catch (Exception e) {
      // ignored
    }
  }

  final void showTitle() {
    showTitleAnimated(mLoadTitle);
  }

  /**
   * The linear interpolator keeps the rotation at a constant speed.
   */
  private void startPropellerAnimation(View v) {
    Animation propellerAnimation =
        AnimationUtils.loadAnimation(this, R.anim.propeller_rotate_animation);
    propellerAnimation.setInterpolator(new LinearInterpolator());
    v.startAnimation(propellerAnimation);
  }

  /**
   * With sendDelayed true, what 0 goes to animationHandler 400 ms after the slide ends, revealing
   * the buttons. With false, only the title moves. The title becomes visible at animation start,
   * not before.
   */
  final void animateLoadTitle(final boolean sendDelayed) {
    Animation titleAnimation =
        AnimationUtils.loadAnimation(this, R.anim.propeller_slide_from_bottom_animation);
    titleAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
        mLoadTitle.setVisibility(View.VISIBLE);
      }

      @Override public void onAnimationEnd(Animation animation) {
        if (sendDelayed) animationHandler.sendEmptyMessageDelayed(0, 400);
        // 0 = what
      }

      @Override public void onAnimationRepeat(Animation animation) {

      }
    });
    titleAnimation.setInterpolator(new LinearInterpolator());
    mLoadTitle.startAnimation(titleAnimation);
  }

  /**
   * Animates alpha to 1 through nineoldandroids. Visibility is set to VISIBLE only when the fade
   * ends.
   */
  final void animateViewIn(final View view) {
    ViewPropertyAnimator viewPropertyAnimator = ViewPropertyAnimator.animate(view);
    viewPropertyAnimator.alpha(1).setListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animator) {

      }

      @Override public void onAnimationEnd(Animator animator) {
        view.setVisibility(View.VISIBLE);
      }

      @Override public void onAnimationCancel(Animator animator) {

      }

      @Override public void onAnimationRepeat(Animator animator) {

      }
    });
  }

  /**
   * Runs the same slide as animateLoadTitle, but with the default interpolator, and it always
   * schedules the reveal. onAnimationStart shows mLoadTitle whatever view is passed.
   */
  private void showTitleAnimated(View view) {
    Animation titleAnimation =
        AnimationUtils.loadAnimation(this, R.anim.propeller_slide_from_bottom_animation);
    titleAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override public void onAnimationStart(Animation animation) {
        mLoadTitle.setVisibility(View.VISIBLE);
      }

      @Override public void onAnimationEnd(Animation animation) {
        animationHandler.sendEmptyMessageDelayed(0, 400); // 0 = what
      }

      @Override public void onAnimationRepeat(Animation animation) {

      }
    });
    view.startAnimation(titleAnimation);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK counts, and the request code is not checked. INVISIBLE hides the buttons but
    // keeps their layout space. The user is then read on the main thread, unlike in onCreate.
    if (resultCode == Activity.RESULT_OK) {

      mBtnLogin.setVisibility(View.INVISIBLE);
      mBtnReg.setVisibility(View.INVISIBLE);
      //获取当前用户
      User user = ((FirApplication) getApplication()).getCurrentUser();
      Log.e("user", user.name);

      Message message = new Message();
      message.obj = user;
      message.what = 0;
      // Uses the same 3000 ms hand-off to MainActivity as the signed-in path in onCreate.
      startHandler.sendMessageDelayed(message, 3000);
    }
  }
}
