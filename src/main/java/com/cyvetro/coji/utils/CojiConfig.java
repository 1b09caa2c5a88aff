/*
 * Holds app-wide helpers behind a lazily created singleton: resource lookup by file name, dp and
 * px conversion, bitmap flipping, and the drive and turn speeds. loadSpeed fills the speed fields
 * from Settings, and the setters write them back to Settings. Until loadSpeed or a setter has run,
 * the getters return 0.
 */
package com.cyvetro.coji.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class CojiConfig {

	public static CojiConfig instance;
	
	public static final String RESOURCE_DRAWABLE = "drawable";
	public static final String RESOURCE_STRING = "string";
	public static final String RESOURCE_RAW = "raw";

	public float driveSpeed;
	public float turnSpeed;
	
	public static CojiConfig getInstance() {
		if (instance == null) {
			instance = new CojiConfig();
		}
		return instance;
	}

	/**
	 * Lowercases the name and drops everything from the first dot, so "Robot.PNG" looks up
	 * "robot"; a name starting with a dot is kept whole. Returns -1 for a null name, and otherwise
	 * the getIdentifier result, which is 0 when nothing matches.
	 */
	public int getResourceIdFromName(Context context, String filename, String type) {
		int resourceId = -1;

		if (filename != null) {

			String resourceName = filename.toLowerCase();

			if (resourceName.indexOf(".") > 0) {
				resourceName = resourceName.substring(0, resourceName.indexOf("."));
			}

			resourceId = context.getResources().getIdentifier(resourceName, type, context.getPackageName());
		}

		return resourceId;
	}

	public int getResourceIdFromName(Context context, String filename, String addPostfix, String type) {
		int resourceId = -1;

		if (filename != null) {

			String resourceName = filename.toLowerCase();

			if (resourceName.indexOf(".") > 0) {
				resourceName = resourceName.substring(0, resourceName.indexOf("."));
			}

			// The postfix goes on after the extension is stripped, so "Face.png" with "_on"
			// becomes "face_on".
			resourceName = resourceName + addPostfix;

			resourceId = context.getResources().getIdentifier(resourceName, type, context.getPackageName());
		}

		return resourceId;
	}
	
	public float dpFromPx(final Context context, final float px)
	{
	    // Divides by the display density; at density 2.0, 96 px is 48 dp.
	    return px / context.getResources().getDisplayMetrics().density;
	}
			
	public float pxFromDp(final Context context, final float dp)
	{
	    return dp * context.getResources().getDisplayMetrics().density;
	}
	
	public enum Direction
	{VERTICAL, HORIZONTAL, BOTH }
	
	public Bitmap flipImage(Bitmap src, Direction type) {
		// create new matrix object
		Matrix matrix = new Matrix();

		if (type == Direction.VERTICAL) {
			// if vertical
			matrix.preScale(1.0f, -1.0f);
		} else if (type == Direction.HORIZONTAL) {
			// if horizonal
			matrix.preScale(-1.0f, 1.0f);
		} else if (type == Direction.BOTH)
		{
			// The two scales multiply into (-1, -1), which is the same as a half turn.
			matrix.preScale(1.0f, -1.0f);
			matrix.preScale(-1.0f, 1.0f);
		}
		else {
			// Reached only for a null type.
			return null;
		}

		// return new bitmap object
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	public void loadSpeed(Context context){
		driveSpeed = Settings.getFloat(context, Settings.SETTINGS_DRIVE_SPEED);
		turnSpeed = Settings.getFloat(context, Settings.SETTINGS_TURN_SPEED);
	}

	public float getDriveSpeed() {
		return driveSpeed;
	}

	public void setDriveSpeed(Context context, float driveSpeed) {
		this.driveSpeed = driveSpeed;
		Settings.setFloat(context, Settings.SETTINGS_DRIVE_SPEED, driveSpeed);
	}

	public float getTurnSpeed() {
		return turnSpeed;
	}

	public void setTurnSpeed(Context context, float turnSpeed) {
		this.turnSpeed = turnSpeed;
		Settings.setFloat(context, Settings.SETTINGS_TURN_SPEED, turnSpeed);
	}
}
