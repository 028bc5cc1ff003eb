/*
 * ImageView subclass that loads images through Glide and shapes each request from three options
 * read from XML: corner radius, circle crop and placeholder resource. Every branching loader (URI,
 * resized URI, file path, resource id, URL string, bitmap) tests them in the same order: rounded
 * corners if cornerRadius is above 0, else circle crop, else placeholder, else a plain request. So
 * only one effect applies to a request, and the placeholder is attached only in the third case. A
 * null source falls back to setImageResource(placeholderRes), which loads the placeholder if there
 * is one and otherwise changes nothing. Separate helpers apply explicit rounding, circle cropping
 * or cross-fades whatever the stored options are, and the build methods return requests with no
 * options applied.
 */
package com.talvetra.molive.gui.common.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.torrelix.CircleCropTransformation;
import com.torrelix.GlideImageLoader;
import com.torrelix.RoundedCornersTransformation;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.DeviceInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MoliveImageView extends ImageView {
    /**
     * These three options are set in initAttributes; cornerRadius can also be changed with
     * setRoundedCornerRadius. Changes affect only later loads.
     */
    boolean circleCrop = false;
    int placeholderRes = 0;
    int cornerRadius = 0;

    public MoliveImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MoliveImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }


    public MoliveImageView(Context context) {
        this(context, null);
    }

    public MoliveImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the options from the GenericDraweeView styled attributes by index. A drawable the
     * ImageView constructor has already set, for example from android:src, is applied again.
     * Otherwise the placeholder is loaded.
     */
    public void initAttributes(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        TypedArray attributes = context.obtainStyledAttributes(set, R.styleable.GenericDraweeView, defStyleAttr, defStyleRes);
        Drawable drawable = getDrawable();
        if (attributes != null) {
            circleCrop = attributes.getBoolean(10, false);
            placeholderRes = attributes.getResourceId(2, 0);
            cornerRadius = attributes.getDimensionPixelOffset(11, 0);
        }
        attributes.recycle();
        if (drawable != null) {
            setImageDrawable(drawable);
        } else if (placeholderRes > 0) {
            // This goes through the overridden setImageResource, so the placeholder is loaded by
            // Glide with the rounding or circle option that was just read.
            setImageResource(placeholderRes);
        }
    }

    public void setTargetSize(int width, int height) {

    }

    public void setImageLoadListener(ImageLoadListener listener) {

    }

    public static abstract class ImageLoadListener {
        public void onLoadStart() {

        }

        public void onLoadEnd() {

        }
    }

    /**
     * A negative radius is clamped to 0, which turns rounding off. The image already shown is not
     * reloaded.
     */
    public void setRoundedCornerRadius(int radius) {
        if (radius < 0) {
            radius = 0;
        }
        cornerRadius = radius;
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri == null) {
            setImageResource(placeholderRes);
        } else {
            if (getContext() instanceof Activity) {
                if (((Activity) getContext()).isDestroyed()) {
                    return;
                }
            }
            if (cornerRadius > 0) {
                // The CenterCrop transformation comes before the rounding, so the corners are cut
                // from the cropped image.
                GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                        .getTypeRequest(uri)
                        .centerCrop()
                        .dontAnimate()
                        .transform(new CenterCrop(getContext()), new RoundedCornersTransformation(getContext(), cornerRadius))
                        .into(this);
            } else if (circleCrop) {
                GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                        .getTypeRequest(uri)
                        .dontAnimate()
                        .centerCrop()
                        .transform(new CircleCropTransformation(getContext()))
                        .into(this);
            } else if (placeholderRes > 0) {
                GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                        .getTypeRequest(uri)
                        .dontAnimate()
                        .centerCrop()
                        .placeholder(placeholderRes)
                        .into(this);
            } else {
                GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                        .getTypeRequest(uri)
                        .centerCrop()
                        .dontAnimate()
                        .into(this);
            }
        }
    }

    /**
     * Same as setImageURI, but override(width, height) sets the decode size. The earlier
     * isFinishing check also returns before the null case, so a finishing Activity gets neither
     * the placeholder nor the image.
     */
    public void loadUriResized(Uri uri, int width, int height) {
        if (getContext() instanceof Activity) {
            if (((Activity) getContext()).isFinishing()) {
                return;
            }
        }
        if (uri == null) {
            setImageResource(placeholderRes);
        } else {
            if (getContext() instanceof Activity) {
                if (((Activity) getContext()).isDestroyed()) {
                    return;
                }
            }
            if (cornerRadius > 0) {
                GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                        .getTypeRequest(uri)
                        .override(width, height)
                        .centerCrop()
                        .dontAnimate()
                        .transform(new CenterCrop(getContext()), new RoundedCornersTransformation(getContext(), cornerRadius))
                        .into(this);
            } else if (circleCrop) {
                GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                        .getTypeRequest(uri)
                        .centerCrop()
                        .override(width, height)
                        .dontAnimate()
                        .transform(new CircleCropTransformation(getContext()))
                        .into(this);
            } else if (placeholderRes > 0) {
                GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                        .getTypeRequest(uri)
                        .centerCrop()
                        .override(width, height)
                        .dontAnimate()
                        .placeholder(placeholderRes)
                        .into(this);
            } else {
                GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                        .getTypeRequest(uri)
                        .override(width, height)
                        .centerCrop()
                        .dontAnimate()
                        .into(this);
            }
        }
    }

    /**
     * The path is wrapped in a File. Unlike the URI loaders there is no Activity check and no
     * center crop, so rounding and circle cropping apply to the uncropped image.
     */
    public void setLocalPath(String path) {
        if (path == null) {
            setImageResource(placeholderRes);
        } else {
            if (cornerRadius > 0) {
                GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                        .getTypeRequest(new File(path))
                        .dontAnimate()
                        .transform(new RoundedCornersTransformation(getContext(), cornerRadius))
                        .into(this);
            } else if (circleCrop) {
                GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                        .getTypeRequest(new File(path))
                        .dontAnimate()
                        .transform(new CircleCropTransformation(getContext()))
                        .into(this);
            } else if (placeholderRes > 0) {
                GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                        .getTypeRequest(new File(path))
                        .dontAnimate()
                        .placeholder(placeholderRes)
                        .into(this);
            } else {
                GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                        .getTypeRequest(new File(path))
                        .dontAnimate()
                        .into(this);
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Recursion stops after one step because the second call receives a positive id. Example:
        // setImageResource(0) with a placeholder set loads that placeholder; with placeholderRes 0
        // it returns and leaves the current image.
        if (resId <= 0) {
            // Fall back to the placeholder, if there is one
            if (placeholderRes > 0) {
                setImageResource(placeholderRes);
            }
            return;
        }
        // The resource is loaded through Glide rather than set directly, so it gets the same
        // rounding, circle or placeholder handling as remote images.
        if (cornerRadius > 0) {
            GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                    .getTypeRequest(resId)
                    .dontAnimate()
                    .transform(new RoundedCornersTransformation(getContext(), cornerRadius))
                    .into(this);
        } else if (circleCrop) {
            GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                    .getTypeRequest(resId)
                    .dontAnimate()
                    .transform(new CircleCropTransformation(getContext()))
                    .into(this);
        } else if (placeholderRes > 0) {
            GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                    .getTypeRequest(resId)
                    .dontAnimate()
                    .placeholder(placeholderRes)
                    .into(this);
        } else {
            GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                    .getTypeRequest(resId)
                    .dontAnimate()
                    .into(this);
        }
    }

    /**
     * Only null falls back to the placeholder; any other string, even an empty one, is passed to
     * Glide as is. Here the rounded branch crops only through the CenterCrop transformation.
     */
    public void setImageUrl(String url) {
        if (url == null) {
            setImageResource(placeholderRes);
        } else {
            if (cornerRadius > 0) {
                GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                        .getTypeRequest(url)
                        .dontAnimate()
                        .transform(new CenterCrop(getContext()), new RoundedCornersTransformation(getContext(), cornerRadius))
                        .into(this);
            } else if (circleCrop) {
                GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                        .getTypeRequest(url)
                        .dontAnimate()
                        .centerCrop()
                        .transform(new CircleCropTransformation(getContext()))
                        .into(this);
            } else if (placeholderRes > 0) {
                GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                        .getTypeRequest(url)
                        .dontAnimate()
                        .centerCrop()
                        .placeholder(placeholderRes)
                        .into(this);
            } else {
                GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                        .getTypeRequest(url)
                        .centerCrop()
                        .dontAnimate()
                        .into(this);
            }
        }
    }

    /**
     * The bitmap is encoded to PNG bytes, where the quality argument has no effect because PNG is
     * lossless, so Glide can decode it and apply the same transformations. The request is built on
     * the application context from DeviceInfoUtil, not the view's context.
     */
    public void setImageBitmapResurce(Bitmap resource) {
        if(resource == null) {
            setImageResource(placeholderRes);
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            resource.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] icon = baos.toByteArray();
            if (cornerRadius > 0) {

                Glide.with(DeviceInfoUtil.getAppContext()).load(icon)
                        .dontAnimate()
                        .centerCrop()
                        .transform(new RoundedCornersTransformation(getContext(), cornerRadius))
                        .into(this);

            } else if (circleCrop) {
                Glide.with(DeviceInfoUtil.getAppContext()).load(icon)
                        .dontAnimate()
                        .centerCrop()
                        .transform(new CircleCropTransformation(getContext()))
                        .into(this);
            } else if (placeholderRes > 0) {
                Glide.with(DeviceInfoUtil.getAppContext()).load(icon)
                        .dontAnimate()
                        .centerCrop()
                        .placeholder(placeholderRes)
                        .into(this);
            } else {
                Glide.with(DeviceInfoUtil.getAppContext()).load(icon)
                        .centerCrop()
                        .dontAnimate()
                        .into(this);
            }
        }

    }

    /**
     * dp is passed straight to RoundedCornersTransformation as the radius, with no unit conversion
     * here. These explicit helpers ignore cornerRadius, circleCrop and placeholderRes.
     */
    public void loadRoundedResource(int resid, int dp) {
        GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                .getTypeRequest(resid)
                .dontAnimate()
                .transform(new RoundedCornersTransformation(getContext(), dp))
                .into(this);
    }

    public void loadRoundedUrl(String url, int dp) {
        GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                .getTypeRequest(url)
                .dontAnimate()
                .transform(new RoundedCornersTransformation(getContext(), dp))
                .into(this);
    }

    public void setCircle(int resId) {
        GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                .getTypeRequest(resId)
                .dontAnimate()
                .transform(new CircleCropTransformation(getContext()))
                .into(this);
    }

    public void setCircle(String url) {
        GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                .getTypeRequest(url)
                .dontAnimate()
                .transform(new CircleCropTransformation(getContext()))
                .into(this);
    }

    /**
     * duration is the cross-fade length in milliseconds. These two loaders leave out dontAnimate,
     * which would suppress the fade.
     */
    public void loadUrlWithFade(String url, int duration) {
        GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                .getTypeRequest(url)
                .crossFade(duration)
                .into(this);
    }

    public void loadResourceWithFade(int resid, int duration) {
        GlideImageLoader.getInstance().new TypedImageLoader<>(getContext())
                .getTypeRequest(resid)
                .crossFade(duration)
                .into(this);
    }

    /**
     * Returns an unstarted request of the matching model type. The caller chains its own options
     * and calls into; none of this view's stored options are applied.
     */
    public DrawableTypeRequest<Uri> buildUriRequest(Uri uri) {
        return GlideImageLoader.getInstance().new TypedImageLoader<Uri>(getContext())
                .getTypeRequest(uri);
    }

    public DrawableTypeRequest<File> buildFileRequest(File file) {
        return GlideImageLoader.getInstance().new TypedImageLoader<File>(getContext())
                .getTypeRequest(file);
    }

    public DrawableTypeRequest<String> buildUrlRequest(String url) {
        return GlideImageLoader.getInstance().new TypedImageLoader<String>(getContext())
                .getTypeRequest(url);
    }
}
