package com.bumptech.glide.d;

import com.bumptech.glide.f_2;

/**
 * Stand-in for the image loader's module interface under its obfuscated name: a module sets its
 * options on the builder.
 */
public interface a {
    void a(f_2 builder);
}
