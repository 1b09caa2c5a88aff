/*
 * Static helpers that decode drawable resources into bitmaps, free bitmaps held by views, and
 * measure a resource image without loading its pixels. The decode helpers open the raw resource
 * stream themselves and close it after decoding. The unload helpers recycle the bitmap and then
 * detach it from the view.
 */
package com.cyvetro.coji.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    public static Bitmap createBitmapWithoutCache(Context context, int resID) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        opts.inInputShareable = false;
        // Decodes with only an alpha channel, so colour information in the resource is dropped.
        opts.inPreferredConfig = Bitmap.Config.ALPHA_8;

        InputStream is = context.getResources().openRawResource(resID);
        Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
        try {
        	is.close();
        } catch (IOException e) { 
        	e.printStackTrace();
        }

        return bmp;
    }

    public static BitmapDrawable createBitmapDrawableWithoutCache(Context context, int resID) {
    	BitmapDrawable r = null;
    	// A resource id of 0 skips decoding and returns null, so callers must handle a null
    	// drawable.
    	if(resID != 0) {
	        BitmapFactory.Options opts = new BitmapFactory.Options();
	        opts.inPurgeable = true;
	        opts.inInputShareable = false;
	
	        InputStream is = context.getResources().openRawResource(resID);
	        Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
	
	        try {
	            is.close();
	        } catch (IOException e) {
				e.printStackTrace();
			}
	
	        r = new BitmapDrawable(context.getResources(), bmp);
    	}
    	return r;
    }

    /**
     * Recycling frees the bitmap for every holder of it, so use this only on a view whose bitmap
     * is not drawn anywhere else. Views without a BitmapDrawable are left untouched.
     */
    public static void unloadImageView(ImageView vImg) {
        if (vImg != null && vImg.getDrawable() != null && vImg.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable drawable = (BitmapDrawable) vImg.getDrawable();
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }
            vImg.setImageBitmap(null);
        }
    }

    public static void unloadButton(Button btn) {
        if (btn != null && btn.getBackground() != null && btn.getBackground() instanceof BitmapDrawable) {
            BitmapDrawable drawable = (BitmapDrawable) btn.getBackground();
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }
            btn.setBackground(null);
        }
    }
    
    public static int getResourceImageWidth(Context context, int resourceId)
    {
     BitmapFactory.Options dimensions = new BitmapFactory.Options();
     // Fills only outWidth and outHeight, so no pixel memory is allocated.
     dimensions.inJustDecodeBounds = true;
     BitmapFactory.decodeResource(
       context.getResources(), resourceId, dimensions);

     return dimensions.outWidth;
    }
}
