/*
 * Shows a Playlist as RecyclerView rows with a title, a description and a play-state marker, and
 * forwards row taps and context-menu requests to the listeners given at construction.
 * onCreateViewHolder inflates the row layout into a TrackViewHolder, which finds its child views
 * and registers itself for clicks. onBindViewHolder then fills those views from the playlist item
 * at each position. setPlaylist swaps the data and forces a full rebind, and the playlist's
 * current index and playerState decide which row shows the marker and which icon it uses.
 */
package com.mivorio.dev654108.app713909;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class TrackListAdapter extends RecyclerView.Adapter {
	public interface ClickListener {
		public abstract void onItemClick(int position);
	}
	public interface ContextMenuListener {
		public abstract void onItemContextMenu(final ContextMenu menu, final int position);
	}

	private ClickListener clickListener;
	private ContextMenuListener contextMenuListener;

	private LayoutInflater inflater;
	private final int layoutRes;
	Playlist playlist;
	private String trackLabel;
	
	private boolean useHtml;


	public TrackListAdapter(final Context context, final ClickListener listener, final ContextMenuListener contextMenuListener, final Playlist playlist) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.layoutRes = R.layout.audio_list_row_audio231779;
		this.trackLabel = context.getResources().getString(R.string.track_n);
		this.clickListener = listener;
		this.contextMenuListener = contextMenuListener;
	}
	
	public final void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
		this.notifyDataSetChanged();
	}

	@Override
    public final int getItemCount() {
		// A null playlist gives an empty list instead of failing.
		return playlist != null ? playlist.getCount() : 0;
    }
	
	@Override
	public final long getItemId(final int position) {
		// Ids are just positions, so they shift when items are inserted or removed.
		return position;
	}
	
	@Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder vhItem, final int position) {
    	final TrackViewHolder viewHolder = (TrackViewHolder) vhItem;
    	if (playlist != null && viewHolder != null) {
    		final AudioItem item = playlist.getItem(position);
    		if (item != null) {
				if (viewHolder.titleView != null) {
					final String title = item.title;
					// A non-empty title is shown as is. Otherwise, with several tracks, the row
					// gets the numbered label: position 2 yields "Track 3" with the fallback
					// format. A lone untitled track gets the single-track default title instead.
					if (title != null && title.length() > 0) {
						viewHolder.titleView.setText(title);
					} else if (getItemCount() > 1) {
						viewHolder.titleView.setText(String.format(trackLabel != null ? trackLabel : "Track %d", position + 1));
					} else {
						viewHolder.titleView.setText(R.string.single_track_default_title);
					}
				}
				if (viewHolder.descriptionView != null) {
					if (useHtml) {
						if (item.description != null && item.description.length() > 0) {
							// Html.fromHtml parses the markup and toString keeps only its text, so
							// tags are stripped and any styling is lost.
							viewHolder.descriptionView.setText(Html.fromHtml(item.description).toString());
							viewHolder.descriptionView.setVisibility(View.VISIBLE);
						} else {
							// The view is cleared and hidden, since a recycled holder may still
							// carry an earlier row's description.
							viewHolder.descriptionView.setText("");
							viewHolder.descriptionView.setVisibility(View.GONE);
						}
					} else {
						// plain text description
						if (item.description != null && item.description.length() > 0) {
							viewHolder.descriptionView.setText(item.description);
							viewHolder.descriptionView.setVisibility(View.VISIBLE);
						} else {
							viewHolder.descriptionView.setText("");
							viewHolder.descriptionView.setVisibility(View.GONE);
						}
					}
				}
    			if (viewHolder.playMarker != null) {
    				if (playlist.isCurrent(position)) {
   						if (playlist.playerState == AudioService.PlayerState.Stopped) {
	    					viewHolder.playMarker.setImageResource(R.drawable.ic_stop_black_24dp);
   						} else if (playlist.playerState == AudioService.PlayerState.Paused) {
	    					viewHolder.playMarker.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
	    				} else {
	    					viewHolder.playMarker.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
   						}
    					viewHolder.playMarker.setVisibility(View.VISIBLE);
    				} else {
    					// INVISIBLE, not GONE, keeps the marker's space, so titles stay aligned
    					// across rows.
    					viewHolder.playMarker.setVisibility(View.INVISIBLE);
    				}
    			}
    		} else {
    			// A null item shows an error text in place of the title; the marker is left as the
    			// recycled holder had it.
    			if (viewHolder.titleView != null) {
    				viewHolder.titleView.setText("Error: item " + position + " is null");
    			}
    			if (viewHolder.descriptionView != null) {
    				viewHolder.descriptionView.setText("");
    			}
    		}
    	}
    }
	
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup group, final int viewType) {
		// The row is inflated against the parent without attaching, so it gets the parent's layout
		// params; RecyclerView attaches it itself.
		final View v = LayoutInflater.from(group.getContext()).inflate(layoutRes, group, false);
    	return new TrackViewHolder(v);
	}

	public final class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
    	TextView titleView = null;
    	TextView descriptionView = null;
    	ImageView playMarker = null;
		
		public TrackViewHolder(final View view) {
			super(view);
	    	view.setOnClickListener(this);
	    	view.setOnCreateContextMenuListener(this);
			titleView = view.findViewById(R.id.title);
			descriptionView = view.findViewById(R.id.description);
			playMarker = view.findViewById(R.id.play_marker);
		}
	    	
		@Override
		public final void onClick(final View view) {
			// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
			// removed or the data is refreshing, and the listener receives whatever value it
			// returns.
			final int pos = getAdapterPosition();
			clickListener.onItemClick(pos);
		}
	    	
		@Override
		public final void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
			final int pos = getAdapterPosition();
			contextMenuListener.onItemContextMenu(menu, pos);
		}
    }

}
