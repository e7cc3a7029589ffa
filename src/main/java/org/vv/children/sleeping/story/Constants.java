/*
 * Static ad placement identifiers and the FileProvider authority, derived from the application ID
 * as org.vv.children.sleeping.story.fileprovider.
 */
package org.vv.children.sleeping.story;

public class Constants {
    public static final String APPID = "YOUR_APP_ID";
    public static final String SplashPosID = "YOUR_SPLASH_POS_ID";
    public static final String InterstitialPosID = "YOUR_INTERSTITIAL_POS_ID";
    public static final String NativeExpressPosID = "YOUR_NATIVE_EXPRESS_POS_ID";

   	public static final String Banner2PosID = "YOUR_BANNER_POS_ID";

    public static final String FILE_CONTENT_FILEPROVIDER = BuildConfig.APPLICATION_ID + ".fileprovider";
}
