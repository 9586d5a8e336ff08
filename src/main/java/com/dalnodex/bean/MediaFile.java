/*
 * Carries a media entry's name, path and type, and lets Android flatten it into a Parcel and
 * rebuild it through CREATOR.
 */
package com.dalnodex.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaFile implements Parcelable{
	
	public String name;
	public String path;
	public int type;

	@Override
	public int describeContents() {
		return 0;
	}
	public static final Parcelable.Creator<MediaFile> CREATOR = new Parcelable.Creator<MediaFile>(){

		@Override
		public MediaFile createFromParcel(Parcel source) {
			MediaFile f = new MediaFile();
			f.name = source.readString();
			f.type = source.readInt();
			f.path = source.readString();
			return f;
		}

		@Override
		public MediaFile[] newArray(int size) {
			return null;
		}

		
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes name, then type, then path; createFromParcel reads them in this same order, so
		// the two must change together.
		dest.writeString(name);
		dest.writeInt(type);
		dest.writeString(path);
	}
}
