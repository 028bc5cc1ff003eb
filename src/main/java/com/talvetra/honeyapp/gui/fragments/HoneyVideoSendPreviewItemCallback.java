/*
 * Shared ModeListener for HoneyVideoSendPreviewFragment. Each mode change sends only the new
 * PreviewMode, and no fragment, to the static access$11400.
 */
package com.talvetra.honeyapp.gui.fragments;

final class HoneyVideoSendPreviewItemCallback implements HoneyVideoSendPreviewFragment.ModeListener {

    /**
     * This instance is created once when the class loads, and getInstance always returns it.
     * Because the class has no fields, one object can serve every caller.
     */
    private final static HoneyVideoSendPreviewItemCallback INSTANCE
            = new HoneyVideoSendPreviewItemCallback();

    private HoneyVideoSendPreviewItemCallback() {
    }

    /**
     * Return the instance of ModeListener.
     *
     * @return ModeListener
     */
    public static HoneyVideoSendPreviewFragment.ModeListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onModeChanged(HoneyVideoSendPreviewFragment.ModeListener.PreviewMode mode) {
        HoneyVideoSendPreviewFragment.access$11400(mode);
    }
}
