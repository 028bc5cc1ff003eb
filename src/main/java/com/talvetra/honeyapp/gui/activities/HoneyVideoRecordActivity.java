/*
 * A full-screen activity that hosts a RecordFragment and owns a LifeHolder for the activity's
 * lifetime. onCreate sets the window flag, inflates the layout and puts the fragment into its
 * container. onDestroy ends the LifeHolder before the activity is torn down.
 */
package com.talvetra.honeyapp.gui.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolder;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.gui.fragments.RecordFragment;

public class HoneyVideoRecordActivity extends AppCompatActivity implements LifeHolderOwner {
    /**
     * Created with the activity and handed out through getLifeHolder, so every caller gets this
     * same instance.
     */
    protected LifeHolder mLifeHolder = new LifeHolder();
    RecordFragment mRecordFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Activity全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen decorations, which is
            // how the full-screen look is reached on KitKat and later.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        setContentView(R.layout.honey_activity_record);

        initViews();
    }

    protected void initViews() {
        // Runs on every onCreate, including recreation, so a fresh fragment replaces whatever the
        // manager restored into the container.
        mRecordFragment = new RecordFragment();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Kept off the back stack, so a back press leaves the activity instead of emptying the
        // container.
        fragmentManager.beginTransaction()
                .replace(R.id.container, mRecordFragment)
                .commit();

    }

    @Override
    public LifeHolder getLifeHolder() {
        return mLifeHolder;
    }

    @Override
    protected void onDestroy() {
        //释放生命周期代理
        mLifeHolder.lifeEnd();
        // lifeEnd runs before super.onDestroy(), while the activity is still intact.
        super.onDestroy();
    }
}
