package com.dalvirex.wordpic.core.pictures;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Pictures {

	/** Loads a drawable from the "res" folder by its file name, ignoring the extension. */
	public static Drawable loadDrawable(Context context, String nameWithExtension) {
		// Cuts at the first dot, so "bus.png" becomes "bus". With no dot, substring(0, -1) throws.
		int index = nameWithExtension.indexOf(".");
		nameWithExtension = nameWithExtension.substring(0, index);
		int id = context.getResources().getIdentifier(nameWithExtension, "drawable",
				context.getPackageName());
		return context.getResources().getDrawable(id);
	}
	
}
