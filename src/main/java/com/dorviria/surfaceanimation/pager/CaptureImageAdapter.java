/*
 * Pager adapter for three full-size ImageViews, each created once in its own holder and reused
 * whenever its page is instantiated. instantiateItem adds the holder's view and returns it as the
 * page key; destroyItem removes it. getHolder gives callers direct access to a page's image and
 * returns null outside 0 to 2.
 */
package com.dorviria.surfaceanimation.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class CaptureImageAdapter extends PagerAdapter {

    private ImageHolder[] holders;
    private Context context;

    public CaptureImageAdapter(Context context) {
        this.context = context;
        // getCount is fixed at 3, so exactly three holders exist.
        holders = new ImageHolder[getCount()];
        for(int i = 0; i < holders.length; i++) {
            holders[i] = new ImageHolder(context);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same ImageView is attached on every instantiation. It must be detached by
        // destroyItem before it can be added again.
        container.addView(holders[position].getImageView());
        return holders[position].getImageView();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page key is the ImageView itself.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(holders[position].getImageView());
    }

    /**
     * Returns null outside 0 to 2. Callers rely on this when looking up the neighbours of the
     * first or last page.
     */
    public ImageHolder getHolder(int position) {
        if(position >= 0 && position < holders.length) {
            return holders[position];
        }
        return null;
    }

    public static class ImageHolder {
        private ImageView imageView;

        public ImageHolder(Context context) {
            imageView = new ImageView(context);
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(params);
        }

        public void setBitmap(Bitmap bitmap) {
            // Passing null still makes the view visible but clears its image.
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        }

        public ImageView getImageView() {
            return imageView;
        }

        /**
         * Later adapter calls use the replacement view.
         */
        public void setImageView(ImageView captureView) {
            this.imageView = captureView;
        }


    }
}
