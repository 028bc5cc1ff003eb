package com.talvetra.molive.gui.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 支持源信息的ImageSpan
 *
 */
public class SourcedImageSpan extends DrawableSpanBase
{
    /** 源信息 */
    private String source;

    private Drawable drawable;

    private Context context;

    private int resourceId;

    private Uri uri;

    /**
     * Instantiates a new sourced image span.
     *
     * @param bitmap
     *            the image
     */
    @Deprecated
    public SourcedImageSpan(Bitmap bitmap)
    {
        // Deprecated constructors pass a null context, so the bitmap is wrapped without the app's
        // Resources and display density.
        this(null, bitmap, 0);
    }

    /**
     * Instantiates a new sourced image span.
     *
     * @param verticalAlignment
     *            alignment, @see {@link DrawableSpanBase}
     */
    public SourcedImageSpan(int verticalAlignment)
    {
        super(verticalAlignment);
    }

    /**
     * Instantiates a new sourced image span.
     *
     * @param bitmap
     *            the image
     * @param verticalAlignment
     *            alignment, @see {@link DrawableSpanBase}
     */
    @Deprecated
    public SourcedImageSpan(Bitmap bitmap, int verticalAlignment)
    {
        this(null, bitmap, verticalAlignment);
    }

    /**
     * Instantiates a new sourced image span.
     *
     * @param context
     *            the context for retrieve resources
     * @param bitmap
     *            the image
     */
    public SourcedImageSpan(Context context, Bitmap bitmap)
    {
        this(context, bitmap, 0);
    }

    /**
     * Instantiates a new sourced image span.
     *
     * @param context
     *            the context for retrieve resources
     * @param bitmap
     *            the image
     * @param verticalAlignment
     *            alignment, @see {@link DrawableSpanBase}
     */
    public SourcedImageSpan(Context context, Bitmap bitmap, int verticalAlignment)
    {
        super(verticalAlignment);
        this.context = context;
        // Passing Resources makes the BitmapDrawable scale for the screen density; without it no
        // density is applied.
        this.drawable = (context != null ? new BitmapDrawable(context.getResources(), bitmap)
            : new BitmapDrawable(bitmap));
        int wid = this.drawable.getIntrinsicWidth();
        int height = this.drawable.getIntrinsicHeight();
        // An intrinsic size of -1 means no size, so it is clamped to 0 to keep the bounds
        // non-negative.
        wid = wid > 0 ? wid : 0;
        height = height > 0 ? height : 0;
        this.drawable.setBounds(0, 0, wid, height);
    }

    /**
     * Instantiates a new sourced image span.
     *
     * @param drawable
     *            the image
     */
    public SourcedImageSpan(Drawable drawable)
    {
        this(drawable, 0);
    }

    /**
     * Instantiates a new sourced image span.
     *
     * @param drawable
     *            the image
     * @param verticalAlignment
     *            alignment, @see {@link DrawableSpanBase}
     */
    public SourcedImageSpan(Drawable drawable, int verticalAlignment)
    {
        super(verticalAlignment);
        // The drawable is stored as given; this constructor does not set its bounds.
        this.drawable = drawable;
    }

    /**
     * Instantiates a new dynamic drawable span.
     *
     * @param drawable
     *            the image
     * @param source
     *            the image source
     */
    public SourcedImageSpan(Drawable drawable, String source)
    {
        this(drawable, source, 0);
    }

    /**
     * Instantiates a new dynamic drawable span.
     *
     * @param drawable
     *            the image
     * @param source
     *            the image source
     * @param verticalAlignment
     *            alignment, @see {@link DrawableSpanBase}
     */
    public SourcedImageSpan(Drawable drawable, String source, int verticalAlignment)
    {
        super(verticalAlignment);
        this.drawable = drawable;
        this.source = source;
    }

    /**
     * Instantiates a new sourced image span.
     *
     * @param context
     *            the context
     * @param uri
     *            the uri
     */
    public SourcedImageSpan(Context context, Uri uri)
    {
        this(context, uri, 0);
    }

    /**
     * Instantiates a new sourced image span.
     *
     * @param context
     *            the context
     * @param uri
     *            the uri
     * @param verticalAlignment
     *            alignment, @see {@link DrawableSpanBase}
     */
    public SourcedImageSpan(Context context, Uri uri, int verticalAlignment)
    {
        super(verticalAlignment);
        this.context = context;
        this.uri = uri;
        // uri must not be null. The string form becomes the source returned by getSource, which
        // stays null for resource and bitmap spans.
        this.source = uri.toString();
    }

    /**
     * Instantiates a new resource image span.
     *
     * @param context
     *            the context
     * @param resourceId
     *            the resource id
     */
    public SourcedImageSpan(Context context, int resourceId)
    {
        this(context, resourceId, 0);
    }

    /**
     * Instantiates a new resource image span.
     *
     * @param context
     *            the context
     * @param resourceId
     *            the resource id
     * @param verticalAlignment
     *            alignment, @see {@link DrawableSpanBase}
     */
    public SourcedImageSpan(Context context, int resourceId, int verticalAlignment)
    {
        super(verticalAlignment);
        this.context = context;
        this.resourceId = resourceId;
    }

    @Override
    protected Drawable getCachedDrawable()
    {
        // An OutOfMemoryError while the base class builds its cached drawable yields null instead
        // of crashing. Callers must handle a null drawable.
        try
        {
            return super.getCachedDrawable();
        }
        catch (OutOfMemoryError e)
        {
        }
        return null;
    }

    @Override
    public Drawable getDrawable()
    {
        // The drawable is chosen in this order: explicit drawable, then uri, then resource id.
        // This method stores nothing, so uri and resource drawables are built anew on each call.
        Drawable drawable = null;

        if (this.drawable != null)
        {
            drawable = this.drawable;
        }
        else if (uri != null)
        {
            InputStream inputStream = null;
            try
            {
                // Any failure to open or decode the stream, including OutOfMemoryError, is logged
                // and the result is null.
                inputStream = context.getContentResolver().openInputStream(uri);

                Bitmap b = BitmapFactory.decodeStream(inputStream);

                drawable = new BitmapDrawable(context.getResources(), b);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());

                inputStream.close();
            }
            catch (Throwable e)
            {
                Log.e("sms", "Failed to loaded content " + uri, e);
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException ignored)
                    {
                    }
                }
            }
        }
        else
        {
            try
            {
                // An unknown resource id throws, which is caught and logged, and null is returned.
                drawable = context.getResources().getDrawable(resourceId);
                
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            }
            catch (Throwable e)
            {
                Log.e("sms", "Unable to find resource: " + resourceId);
            }
        }

        return drawable;
    }

    /**
     * Gets the source.
     *
     * @return the source image id
     */
    public String getSource()
    {
        return source;
    }

}
