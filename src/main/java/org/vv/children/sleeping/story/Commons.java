/*
 * Static state shared across screens: night mode, text size and line spacing, and the audio
 * download root.
 */
package org.vv.children.sleeping.story;

public class Commons {
	public static boolean isNight;
	public static float textSize;
	public static float textLine;

	public static String URLROOT = "http://3w.beva.cn/story/images/res/";
}
