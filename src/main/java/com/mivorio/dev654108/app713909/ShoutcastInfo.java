package com.mivorio.dev654108.app713909;

// SKELETON: to be written in full (track info issue).
public final class ShoutcastInfo {
	public int currentListeners;
	public int streamStatus;
	public int peakListeners;
	public int maxListeners;
	public int uniqueListeners;
	public int bitrate;
	public String songTitle = "";
}
