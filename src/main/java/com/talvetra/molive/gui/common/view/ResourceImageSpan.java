/*
 * Lazily loads a drawable resource for a text span, bounds it to a square of the given size or to
 * its intrinsic size, and caches it for later calls.
 */
package com.talvetra.molive.gui.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Span for a drawable resource. The drawable is loaded on the first getDrawable call and reused
 * afterwards.
 */
public class ResourceImageSpan extends SourcedImageSpan
{
	private final Context context;
	private final int resourceId;
	private Drawable drawable;
	
	private final int size;
	
	public ResourceImageSpan(Context context, int resourceId, int size)
	{
		super(3);
		this.context = context;
		this.resourceId = resourceId;
		
		this.size = size;
		
	}
	
	public ResourceImageSpan(Context context, int resourceId, int verticalAlignment, int size)
	{
		super(verticalAlignment);
		this.context = context;
		this.resourceId = resourceId;
		
		this.size = size;
	}
	
	@Override
	public Drawable getDrawable() {
		Drawable localDrawable = this.drawable;
		// If loading throws, the exception is swallowed and the field stays null, so the next call
		// tries again.
		if (localDrawable == null) {
			try {
				localDrawable = context.getResources().getDrawable(resourceId);
				// A size of 0 or less falls back to the drawable's intrinsic width and height.
				if (size>0) {
					localDrawable.setBounds(0, 0, size, size);
				}else {
					localDrawable.setBounds(0, 0, localDrawable.getIntrinsicWidth(),
							localDrawable.getIntrinsicHeight());
				}
				
			} catch (Exception e) {
				
			}
		}
		this.drawable = localDrawable;
		return this.drawable;
	}
}
