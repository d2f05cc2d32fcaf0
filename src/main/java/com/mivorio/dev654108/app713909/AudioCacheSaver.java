package com.mivorio.dev654108.app713909;

import android.app.IntentService;
import android.content.Intent;

// SKELETON: to be written in full (cache issue).
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		throw new UnsupportedOperationException();
	}
}
