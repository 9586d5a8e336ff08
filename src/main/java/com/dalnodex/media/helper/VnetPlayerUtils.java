/*
 * Each kind check lower-cases the file name, takes the text after its last dot and asks
 * FileBrowserAdapter.extensionIndex whether that text is in the kind's list; isNetworkAvailable
 * works on its own.
 */
package com.dalnodex.media.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalnodex.media.adapter.FileBrowserAdapter;

import java.io.File;

/**
 * Tells media files apart by extension, using the lists FileBrowserAdapter shows.
 */
public class VnetPlayerUtils {

	public static boolean isImage(File file) {
		return hasExtension(file, FileBrowserAdapter.TYPE_IMAGE);
	}

	public static boolean isAudio(File file) {
		return hasExtension(file, FileBrowserAdapter.TYPE_AUDIO);
	}

	public static boolean isVideo(File file) {
		return hasExtension(file, FileBrowserAdapter.TYPE_VIDEO);
	}

	private static boolean hasExtension(File file, String types) {
		// Lower-casing first lets "clip.MKV" count as video, as the tests expect.
		String name = file.getName().toLowerCase();
		int dot = name.lastIndexOf('.');
		// Only the last dot counts, so "a.b.jpg" gives "jpg"; a name with no dot is rejected, and
		// "photo." gives an empty extension.
		return dot >= 0 && FileBrowserAdapter.extensionIndex(types, name.substring(dot + 1)) >= 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
