package com.mivorio.dev654108.app713909;

import android.view.ContextMenu;

// SKELETON: to be written in full (player screen issue).
public class Audio231779 extends MivorioActivity implements TrackListAdapter.ClickListener, TrackListAdapter.ContextMenuListener {
	String lastBadHtml = "";
	String trackInfoTitle = "";
	String trackInfoArtist = "";
	String trackInfoAlbum = "";
	String trackInfoYear = "";
	String trackInfoShoutcast = "";
	String trackInfoDescription = "";
	boolean showingTrackInfo;

	static void access$3100(final Audio231779 activity, final AudioItem item, final ShoutcastInfo info) {}
	static void access$4900(final Audio231779 activity) {}
	static void access$5100(final Audio231779 activity) {}
	static void access$5300(final Audio231779 activity) {}

	@Override
	public void onItemClick(final int position) {}

	@Override
	public void onItemContextMenu(final ContextMenu menu, final int position) {}
}
