package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

/**
 * Stand-in for the image loader's builder under its obfuscated name: only the decode format that
 * the app's module sets, a served DecodeFormat.
 */
public final class f_2 {
    public DecodeFormat g = DecodeFormat.DEFAULT;
}
