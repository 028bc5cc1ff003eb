package com.talvetra.molive.gui.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Span for a drawable resource. The drawable is loaded on the first getDrawable call and reused
 * afterwards.
 */
public class ResourceImageSpan extends SourcedImageSpan
{
	private final Context context3;
	private final int resourceId2;
	private Drawable drawable2;
	
	private final int size;
	
	public ResourceImageSpan(Context context3, int resourceId2, int size)
	{
		// Passes vertical alignment 3 to the base class.
		super(3);
		this.context3 = context3;
		this.resourceId2 = resourceId2;
		
		this.size = size;
		
	}
	
	public ResourceImageSpan(Context context3, int resourceId2, int verticalAlignment, int size)
	{
		super(verticalAlignment);
		this.context3 = context3;
		this.resourceId2 = resourceId2;
		
		this.size = size;
	}
	
	@Override
	public Drawable getDrawable() {
		Drawable localDrawable = this.drawable2;
		if (localDrawable == null) {
			try {
				localDrawable = context3.getResources().getDrawable(resourceId2);
				// A positive size draws the resource as a size by size square; otherwise its
				// intrinsic size is used.
				if (size>0) {
					localDrawable.setBounds(0, 0, size, size);
				}else {
					localDrawable.setBounds(0, 0, localDrawable.getIntrinsicWidth(),
							localDrawable.getIntrinsicHeight());
				}
				
			} catch (Exception e) {
				
			}
		}
		// If loading failed this stays null, and the next call tries to load again.
		this.drawable2 = localDrawable;
		return this.drawable2;
	}
}
