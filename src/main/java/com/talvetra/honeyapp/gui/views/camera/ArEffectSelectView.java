/*
 * Wraps the AR effect list and relays its selection, scroll and list-ready callbacks to an outer
 * listener set with setArEffectSelectedListener. Each selection shows up to two hint lines, taken
 * from fixed strings or from the selected entry's title and subtitle. The hint fades in over
 * 150ms, and a delayed message fades it out 3s later and hides the finger and detach-tip views. A
 * finger icon is shown only for selected effects whose type contains "ar_".
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.EffectListEntity;
import com.talvetra.mdlog.MDLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: AR effect select view
 */
public class ArEffectSelectView extends FrameLayout implements ArRecycler.OnEffectSelectedListener {
  private ArRecycler arRecycler;
  private ArRecycler.OnEffectSelectedListener effectSelectedListener;

  private View hintView;
  private TextView firstHintText;
  private TextView secondHintText;

  private View fingerView;
  private View detachTipView;

  private ObjectAnimator hintAnimator;
  /**
   * Handles the delayed hide message posted by showHint; each constructor installs the same
   * callback, which reverses the fade-in animator and hides the finger and detach-tip views.
   */
  private Handler hideHandler;
  private final int initialIndex = 0;
  private View circleView;

  public ArEffectSelectView(@NonNull Context context) {
    super(context);
    hideHandler = new Handler(new Handler.Callback() {
      @Override public boolean handleMessage(Message msg) {
        if (hintAnimator != null) {
          hintAnimator.reverse();
        }
        fingerView.setVisibility(View.INVISIBLE);
        detachTipView.setVisibility(INVISIBLE);
        return false;
      }
    });
    initViews();
  }

  public ArEffectSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    hideHandler = new Handler(new Handler.Callback() {
      @Override public boolean handleMessage(Message msg) {
        if (hintAnimator != null) {
          hintAnimator.reverse();
        }
        fingerView.setVisibility(View.INVISIBLE);
        detachTipView.setVisibility(INVISIBLE);
        return false;
      }
    });
    initViews();
  }

  public ArEffectSelectView(@NonNull Context context, @Nullable AttributeSet attrs,
      @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    hideHandler = new Handler(new Handler.Callback() {
      @Override public boolean handleMessage(Message msg) {
        if (hintAnimator != null) {
          hintAnimator.reverse();
        }
        fingerView.setVisibility(View.INVISIBLE);
        detachTipView.setVisibility(INVISIBLE);
        return false;
      }
    });
    initViews();
  }

  /**
   * Inflates the layout, routes the recycler's callbacks to this view and stretches the recycler
   * to the full screen width.
   */
  private void initViews() {
    inflate(getContext(), R.layout.ar_effect_select_layout, this);
    arRecycler = (ArRecycler) findViewById(R.id.ar_recycler);

    hintView = findViewById(R.id.effect_hint_view);
    firstHintText = (TextView) findViewById(R.id.effect_hint_first_view);
    secondHintText = (TextView) findViewById(R.id.effect_hint_second_view);
    circleView=findViewById(R.id.ar_select_circle);
    fingerView = findViewById(R.id.iv_ar_finger);
    detachTipView = findViewById(R.id.tv_ar_detach_tip);
    arRecycler.setOnEffectSelectedListener(this);
    arRecycler.getLayoutParams().width = DeviceInfoUtil.getScreenWidth();
  }

  /**
   * Shows the hint before forwarding, then picks the finger visibility: an empty resId or a type
   * without "ar_" sets it to GONE, so it takes no space.
   */
  @Override public void onEffectSelected(int slot, String resId, String type) {
    MDLog.i("debuggle_ar", "onArEffectSelected index = " + slot + " id = " + resId + "type = "
        + type);
    showHint(slot);

    if (effectSelectedListener != null) {
      effectSelectedListener.onEffectSelected(slot, resId, type);
    }

    if (!TextUtils.isEmpty(resId) && type != null && type.contains("ar_")) {
      fingerView.setVisibility(View.VISIBLE);
    } else {
      fingerView.setVisibility(View.GONE);
    }
  }

  @Override public void onEffectScrolled(int slot) {
    if (effectSelectedListener != null) {
      effectSelectedListener.onEffectScrolled(slot);
    }
  }

  /**
   * List-ready is forwarded only while this view is visible.
   */
  @Override public void onEffectListReady() {
    if (effectSelectedListener != null && getVisibility() == View.VISIBLE) {
      effectSelectedListener.onEffectListReady();
    }
  }

  public void setArEffectSelectedListener(
      ArRecycler.OnEffectSelectedListener listener) {
    effectSelectedListener = listener;
  }

  public ArRecycler getArRecycler() {
    return arRecycler;
  }

  /**
   * Zero hints hide both lines, one hint uses only the first line, and two or more fill both lines
   * with the first two entries.
   */
  private void showHint(int position) {
    List<String> hintTexts = getHintTexts(position);
    if (hintTexts.size() == 0) {
      firstHintText.setVisibility(GONE);
      secondHintText.setVisibility(GONE);
    } else if (hintTexts.size() == 1) {
      firstHintText.setVisibility(VISIBLE);
      secondHintText.setVisibility(GONE);
      firstHintText.setText(hintTexts.get(0));
    } else {
      firstHintText.setVisibility(VISIBLE);
      secondHintText.setVisibility(VISIBLE);
      firstHintText.setText(hintTexts.get(0));
      secondHintText.setText(hintTexts.get(1));
    }

    // The animator is created once and reused; starting it only when it is not running avoids
    // restarting a fade already in progress.
    if (hintAnimator == null) {
      hintAnimator = ObjectAnimator.ofFloat(hintView, "alpha", 0f, 1f);
      hintAnimator.setDuration(150L);
    }
    if (!hintAnimator.isRunning()) {
      hintAnimator.start();
    }

    // Removing the pending message before reposting restarts the 3s countdown, so rapid selections
    // keep the hint visible until 3s after the last one.
    hideHandler.removeMessages(0);
    hideHandler.sendEmptyMessageDelayed(0, 3000);
  }

  /**
   * Passes AR support on to the recycler, which decides what the list offers.
   */
  public void setSupportAR(boolean isSupport) {
    arRecycler.setSupportAr(isSupport);
  }

  public void hide() {
    setVisibility(GONE);
  }

  public void hideDetachTip() {
    detachTipView.setVisibility(View.INVISIBLE);
  }

  public void showDetachTip() {
    detachTipView.setVisibility(View.VISIBLE);
  }
  /**
   * Hiding uses INVISIBLE, so the circle keeps its layout space.
   */
  public void setArSelectCirclerVisibility(boolean visible){
    circleView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
  }
  /**
   * Builds zero to two hint lines for a position, depending on which kind of item the recycler's
   * data holds.
   */
  private List<String> getHintTexts(int position) {
    List<String> hintTexts = new ArrayList<>();
    List data = arRecycler.getData();
    // When the data holds beauty resource items, hints are fixed per position: 1 to 3 give one
    // line, 4 to 6 add a second line, and any other position gives none.
    if (data != null && data.size() > 0
        && data.get(0) instanceof ArRecycler.MediaBeautyResourceInfo) {
      switch (position) {
        case 1:
          hintTexts.add(getResources().getString(R.string.honey_ar_effect_star));
          break;
        case 2:
          hintTexts.add(getResources().getString(R.string.honey_ar_effect_hot));
          break;
        case 3:
          hintTexts.add(getResources().getString(R.string.honey_ar_effect_dian));
          break;
        case 4:
          hintTexts.add(getResources().getString(R.string.honey_ar_effect_blur));
          hintTexts.add(getResources().getString(R.string.honey_ar_effect_to_person));
          break;
        case 5:
          hintTexts.add(getResources().getString(R.string.honey_ar_effect_manhua));
          hintTexts.add(getResources().getString(R.string.honey_ar_effect_to_person));
          break;
        case 6:
          hintTexts.add(getResources().getString(R.string.honey_ar_effect_quse));
          hintTexts.add(getResources().getString(R.string.honey_ar_effect_to_person));
          break;
        default:
          break;
      }
    } else if (data != null && data.size() > position) {
      Object obj = data.get(position);
      if (obj != null && obj instanceof EffectListEntity.DataBean.ListsBean) {
        EffectListEntity.DataBean.ListsBean bean =
            (EffectListEntity.DataBean.ListsBean) obj;
        String secondTitle = bean.getSubtitle();
        String title = bean.getTitle();

        String type = bean.getType();
        // An ar_brush entry, matched ignoring case, that has an empty title takes both its title
        // and subtitle from string resources, replacing any subtitle it had.
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(type) && type.equalsIgnoreCase(
            "ar_brush")) {
          title = DeviceInfoUtil.getString(R.string.honey_ar_brush_title);
          secondTitle = DeviceInfoUtil.getString(R.string.honey_ar_brush_subtitle);
        }

        // Empty strings are skipped, so an entry with only a subtitle yields a one-item list, and
        // its subtitle appears in the first hint line.
        if (!TextUtils.isEmpty(title)) {
          hintTexts.add(title);
        }

        if (!TextUtils.isEmpty(secondTitle)) {
          hintTexts.add(secondTitle);
        }
      }
    }
    return hintTexts;
  }

  public void refreshEffects() {
    if (arRecycler != null) {
      arRecycler.refresh();
    }
  }
}
