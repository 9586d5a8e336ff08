/*
 * Walks every pull-parser event until the end of the document and turns each stream start tag into
 * a StreamMedia built from its three attributes; all other elements are passed over.
 */
package com.dalnodex.media.helper;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.dalnodex.bean.StreamMedia;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the bundled stream list, assets/media_stream.xml: one stream element each, with the
 * attributes name, address and description.
 */
public class XmlStreamHelper {
	private static final String TAG = "XmlStreamHelper";
	private static final String FILE_NAME = "media_stream.xml";

	public static ArrayList<StreamMedia> getAllCategory(Context context) {
		ArrayList<StreamMedia> list = new ArrayList<StreamMedia>();
		try {
			InputStream in = context.getAssets().open(FILE_NAME);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "stream".equals(parser.getName())) {
					// getAttributeValue returns null for an attribute that is not present, so a
					// StreamMedia can hold null fields.
					list.add(new StreamMedia(parser.getAttributeValue(null, "name"),
							parser.getAttributeValue(null, "address"),
							parser.getAttributeValue(null, "description")));
				}
			}
			in.close();
		} catch (Exception e) {
			// Any read or parse error is logged, and the streams collected so far are still
			// returned, so callers always get a list and never null.
			Log.e(TAG, "cannot read " + FILE_NAME, e);
		}
		return list;
	}
}
