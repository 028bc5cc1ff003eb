// Stand-in for the Geetest GT3 captcha SDK (not served by any registry): the captcha button, with
// its mark, text, error lines and logo. With an accelerometer, onenSensor counts the device's
// movements in n while the button waits.
package com.geetest.gt3unbindsdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geetest.sdk.R;

public class GT3GeetestButton extends LinearLayout {
    final Context context;
    final GT3GeetestView geetestView;
    final TextView tvTestGeetest;
    final TextView tverror;
    final TextView tverrorcode;
    final ImageView ivGeetestLogo;
    boolean candodododo;
    boolean sensorAvailable;
    boolean downTime;
    boolean ajaxisfinish;
    boolean islogo = true;
    int n;

    private final SensorManager sensorManager;
    private final SensorEventListener motion = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            n++;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public GT3GeetestButton(Context context) {
        this(context, null);
    }

    public GT3GeetestButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.gt3_lin_click_shape);
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        geetestView = new GT3GeetestView(context);
        addView(geetestView, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        tvTestGeetest = new TextView(context);
        tvTestGeetest.setText(new Gt3GeetestTestMsg().getNormalText());
        tvTestGeetest.setTextColor(-13092808);
        tverror = new TextView(context);
        tverror.setVisibility(View.GONE);
        tverrorcode = new TextView(context);
        tverrorcode.setVisibility(View.GONE);
        texts.addView(tvTestGeetest);
        texts.addView(tverror);
        texts.addView(tverrorcode);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        ivGeetestLogo = new ImageView(context);
        ivGeetestLogo.setImageResource(R.mipmap.gt3logogray);
        addView(ivGeetestLogo, new LayoutParams(size, size));
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorAvailable = sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    void onenSensor() {
        if (sensorAvailable) {
            sensorManager.registerListener(motion, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    void endSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(motion);
        }
    }
}
