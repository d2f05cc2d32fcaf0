/*
 * A Glide module that asks Glide to decode bitmaps preferring ARGB_8888 and registers no extra
 * components, leaving Glide's defaults in place.
 */
package com.mivorio.dev654108.app713909;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public final void registerComponents(Context context, Glide glide) {
        // Glide's own components serve; the module only sets options.
    }
}
