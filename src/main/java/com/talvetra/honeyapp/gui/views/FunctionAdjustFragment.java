/*
 * A filter adjustment panel over the video edit preview, with six vertical sliders and a label and
 * an icon for each. setupViews binds the views, and initViews wires them. Moving any slider shows
 * its signed value in that slider's label and calls applyFilterValues, which reads all six sliders
 * and pushes them to both previewHelper and processedDraft. onMessagesLoaded seeds the sliders
 * from processedDraft and so needs the draft loaded first. The back button and the system back key
 * call hidePushBar(false), and the confirm button calls hidePushBar(true).
 */
package com.talvetra.honeyapp.gui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.framework.view.BaseHoneyActivity;
import com.talvetra.framework.view.BaseToolbarActivity;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.fragments.AbsVideoEditPreviewFragment;

/**
 * 滤镜参数调整
 */
public class FunctionAdjustFragment extends AbsVideoEditPreviewFragment implements BaseHoneyActivity.BackPressListener{

    /**
     * Each adjustment has a slider, a label that shows the live value while dragging, and an icon;
     * the fields are filled in setupViews.
     */
    VerticalSeekBar lightSeekBar;
    // 对比度
    VerticalSeekBar contrastSeekBar;
    // 色度
    VerticalSeekBar colourSeekBar;
    // 饱和度
    VerticalSeekBar saturationSeekBar;
    VerticalSeekBar hornSeekBar;
    // 锐化
    VerticalSeekBar sharpenSeekBar;

    // 提示标签
    TextView lightLabel;
    TextView contrastLabel;
    TextView colourLabel;
    TextView saturationLabel;
    TextView hornLabel;
    TextView sharpenLabel;



    ImageView lightImg;
    ImageView contrastImg;
    ImageView colourImg;
    ImageView saturationImg;
    ImageView hornImg;
    ImageView sharpenImg;

    /**
     * Title-bar buttons; backButton closes the panel with false and ensureButton with true.
     */
    TextView backButton;
    TextView ensureButton;

    /**
     * Kept from setupViews so initViews can attach a click listener to the whole panel.
     */
    View rootView;

    @Override
    protected int getLayoutId() {
        return R.layout.function_adjust_layout;
    }

    @Override
    protected void setupViews(View contentView) {
        rootView = contentView ;
        backButton = (TextView) contentView.findViewById(R.id.title_back_tv) ;
        ensureButton = (TextView) contentView.findViewById(R.id.title_ensure_tv) ;

        lightImg = (ImageView) contentView.findViewById(R.id.light_adjust_img);
        lightLabel = (TextView) contentView.findViewById(R.id.light_adjust_tv) ;
        lightSeekBar = (VerticalSeekBar) contentView.findViewById(R.id.light_adjust_seek_bar) ;
        // Only the light and contrast sliders get an explicit range; the other four keep the
        // VerticalSeekBar default.
        lightSeekBar.setRange(1.7f,0.3f);

        contrastImg = (ImageView) contentView.findViewById(R.id.contrast_adjust_img);
        contrastLabel = (TextView) contentView.findViewById(R.id.contrast_adjust_tv) ;
        contrastSeekBar = (VerticalSeekBar) contentView.findViewById(R.id.contrast_adjust_seek_bar) ;
        contrastSeekBar.setRange(1.7f,0.3f);

        colourImg = (ImageView) contentView.findViewById(R.id.colour_adjust_img);
        colourLabel = (TextView) contentView.findViewById(R.id.colour_adjust_tv) ;
        colourSeekBar = (VerticalSeekBar) contentView.findViewById(R.id.colour_adjust_seek_bar) ;

        saturationImg = (ImageView) contentView.findViewById(R.id.saturation_adjust_img);
        saturationLabel = (TextView) contentView.findViewById(R.id.saturation_adjust_tv);
        saturationSeekBar = (VerticalSeekBar) contentView.findViewById(R.id.saturation_adjust_seek_bar) ;

        hornImg = (ImageView) contentView.findViewById(R.id.horn_adjust_img);
        hornLabel = (TextView) contentView.findViewById(R.id.horn_adjust_tv) ;
        hornSeekBar = (VerticalSeekBar) contentView.findViewById(R.id.horn_adjust_seek_bar) ;

        sharpenImg = (ImageView) contentView.findViewById(R.id.sharpen_adjust_img);
        sharpenLabel = (TextView) contentView.findViewById(R.id.sharpen_adjust_tv) ;
        sharpenSeekBar = (VerticalSeekBar) contentView.findViewById(R.id.sharpen_adjust_seek_bar) ;


    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void initViews() {
        // 消费点击事件，防止穿透到下层
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the panel with false, the same as the system back key in
                // onOverRideBackPressed.
                hidePushBar(false);
            }
        });
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the panel with true.
                hidePushBar(true);
            }
        });
        lightSeekBar.setOnSeekBarChangedListener(new VerticalSeekBar.SeekBarChangedListener() {
            @Override
            public void onProgressChanged(float pos) {
                // 修改进度
                String label = pos < 0 ? String.valueOf(pos):"+"+String.valueOf(pos);
                lightLabel.setText(label);
                // All six values are re-sent, not only this slider's, so the preview and the draft
                // always match the full slider state.
                applyFilterValues();
            }

            @Override
            public void onTouchEnd() {
                // 恢复文字
                lightLabel.setText(DeviceInfoUtil.getStringRes(R.string.filter_adjust_light));
            }
        });
        contrastSeekBar.setOnSeekBarChangedListener(new VerticalSeekBar.SeekBarChangedListener() {
            @Override
            public void onProgressChanged(float pos) {
                // 修改进度
                String label = pos < 0 ? String.valueOf(pos):"+"+String.valueOf(pos);
                contrastLabel.setText(label);
                applyFilterValues();

            }

            @Override
            public void onTouchEnd() {
                // 恢复文字
                contrastLabel.setText(DeviceInfoUtil.getStringRes(R.string.filter_adjust_contrast));

            }
        });
        colourSeekBar.setOnSeekBarChangedListener(new VerticalSeekBar.SeekBarChangedListener() {
            @Override
            public void onProgressChanged(float pos) {
                // 修改进度
                String label = pos < 0 ? String.valueOf(pos):"+"+String.valueOf(pos);
                colourLabel.setText(label);
                applyFilterValues();

            }

            @Override
            public void onTouchEnd() {
                // 恢复文字
                colourLabel.setText(DeviceInfoUtil.getStringRes(R.string.filter_adjust_colour));
            }
        });
        saturationSeekBar.setOnSeekBarChangedListener(new VerticalSeekBar.SeekBarChangedListener() {
            @Override
            public void onProgressChanged(float pos) {
                // 修改进度
                String label = pos < 0 ? String.valueOf(pos):"+"+String.valueOf(pos);
                saturationLabel.setText(label);
                applyFilterValues();

            }

            @Override
            public void onTouchEnd() {
                // 恢复文字
                saturationLabel.setText(DeviceInfoUtil.getStringRes(R.string.filter_adjust_saturation));
            }
        });
        hornSeekBar.setOnSeekBarChangedListener(new VerticalSeekBar.SeekBarChangedListener() {
            @Override
            public void onProgressChanged(float pos) {
                // 修改进度
                String label = pos < 0 ? String.valueOf(pos):"+"+String.valueOf(pos);
                hornLabel.setText(label);
                applyFilterValues();

            }

            @Override
            public void onTouchEnd() {
                // 恢复文字
                hornLabel.setText(DeviceInfoUtil.getStringRes(R.string.filter_adjust_horn));

            }
        });
        sharpenSeekBar.setOnSeekBarChangedListener(new VerticalSeekBar.SeekBarChangedListener() {
            @Override
            public void onProgressChanged(float pos) {
                // 修改进度
                String label = pos < 0 ? String.valueOf(pos):"+"+String.valueOf(pos);
                sharpenLabel.setText(label);
                applyFilterValues();

            }

            @Override
            public void onTouchEnd() {
                // 恢复文字
                sharpenLabel.setText(DeviceInfoUtil.getStringRes(R.string.filter_adjust_sharpen));

            }
        });

    }

    /**
     * Must run after processedDraft is available, since each line reads it.
     */
    public void onMessagesLoaded() {
        // 显示初始进度的需要加载完数据之后
        lightSeekBar.setProgress(processedDraft.getBrightness());
        contrastSeekBar.setProgress(processedDraft.getContrast());
        colourSeekBar.setProgress(processedDraft.getColorTemperature());
        // The draft stores saturation with an offset of 1 that the slider does not show. Example:
        // a stored 1.2 puts the slider at 0.2.
        saturationSeekBar.setProgress(processedDraft.getSaturation() - 1.0f);
        hornSeekBar.setProgress(processedDraft.getCornerRadius());
        sharpenSeekBar.setProgress(processedDraft.getSharpness());

    }

    @Override
    protected void doLoadMore() {

    }
    /**
     * Single place that copies the slider state into the preview and the draft; every slider
     * listener calls it.
     */
    private void applyFilterValues(){
        float light = lightSeekBar.getProgress();
        float contrast = contrastSeekBar.getProgress();
        float colour = colourSeekBar.getProgress();
        // Adds back the offset of 1 removed in onMessagesLoaded. Example: slider 0.2 gives
        // saturation 1.2.
        float saturation = 1+saturationSeekBar.getProgress();
        float horn = hornSeekBar.getProgress();
        float sharpen = sharpenSeekBar.getProgress();

        // 预览效果 (setFilterContrast adds the saturation offset of 1 back itself)
        previewHelper.setFilterIntensity(light);
        previewHelper.setFilterSaturation(contrast);
        previewHelper.setFilterBrightness(colour);
        // The preview gets the raw slider value, because saturation - 1 equals the slider reading.
        previewHelper.setFilterContrast(saturation - 1);
        previewHelper.setGodFatherIntensity(horn);
        previewHelper.setDesertIntensity(sharpen);


        // The draft keeps the same values, so after confirming or cancelling the draft holds
        // whatever was last dragged.
        processedDraft.setBrightness(light);
        processedDraft.setContrast(contrast);
        processedDraft.setColorTemperature(colour);
        processedDraft.setSaturation(saturation);
        processedDraft.setCornerRadius(horn);
        processedDraft.setSharpness(sharpen);
    }

    @Override
    public boolean onOverRideBackPressed(BaseToolbarActivity activity) {
        // The system back key closes the panel with false, the same as the back button.
        hidePushBar(false);
        return true;
    }


}
