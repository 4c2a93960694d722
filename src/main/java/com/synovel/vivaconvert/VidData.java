/*
 * Holds one video entry: display name, content Uri and file path, plus optional duration and size
 * strings that the three-argument constructor leaves null; neither constructor sets videoId.
 */
package com.synovel.vivaconvert;

import android.net.Uri;

public class VidData {

	public String Duration;
	public String size;
	public long videoId;
	public String videoName;
 
	public String videoPath;
	public Uri VideoUri;
 
	public VidData(String videoName, Uri VideoUri, String videoPath) {
		this.videoName = videoName;
		this.VideoUri = VideoUri;
		this.videoPath = videoPath;
 
	}

	public VidData(String videoName, Uri VideoUri, String videoPath,String Duration,String size) {
		this.videoName = videoName;
		this.VideoUri = VideoUri;
		this.videoPath = videoPath;
		this.Duration = Duration;
		this.size = size;

	}
}
