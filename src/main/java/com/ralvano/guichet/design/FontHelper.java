/*
 * Loads three typefaces from the app's font assets into static fields that list adapters such as
 * the detail list share. initFontHelper has to run once with an AssetManager before any field is
 * read, because until then each field is null.
 */
package com.ralvano.guichet.design;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontHelper {
	
	public static Typeface arialRoundedBoldFont;
	public static Typeface arialRoundedMTStdFont;
	public static Typeface FreigSanMedFont;

	public static void initFontHelper(AssetManager am) {
		// Font path
	    String arialRoundedBoldPath = "fonts/ArialRoundedBold.ttf";
	    String arialRoundedMTStdPath = "fonts/ArialRoundedMTStd.otf";
	    String FreigSanMedPath = "fonts/FreigSanMed.ttf";

		// Loading Font Faces
		FontHelper.arialRoundedBoldFont = Typeface.createFromAsset(am, arialRoundedBoldPath);
		FontHelper.arialRoundedMTStdFont = Typeface.createFromAsset(am, arialRoundedMTStdPath);
		FontHelper.FreigSanMedFont = Typeface.createFromAsset(am, FreigSanMedPath);

	}
}
