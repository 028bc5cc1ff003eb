/*
 * Receives one PhotoItem through onImageSelected each time an image is selected.
 */
package com.talvetra.molive.gui.common.view.mulimagepicker;

public interface ImageInfoListener {
    
	public void onImageSelected(PhotoItem info);
    
}
