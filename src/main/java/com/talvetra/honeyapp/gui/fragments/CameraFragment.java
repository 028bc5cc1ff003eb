/*
 * A placeholder page whose only control, a view with id test, shows a short toast with fixed text
 * when tapped; the other lifecycle hooks of the base fragment are left empty.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;
import android.widget.Toast;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;

public class CameraFragment extends BaseHoneyLifeHoldFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.honey_fragment_camera;
    }

    @Override
    protected void setupViews(View contentView) {
        // setupViews holds the click wiring, because the base class hands it the inflated content
        // view.
        findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "cesnhi", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void doLoadMore() {

    }
}
