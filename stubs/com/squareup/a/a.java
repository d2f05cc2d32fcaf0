package com.squareup.a;

import com.squareup.otto.Bus;

/**
 * Stand-in for the app's event bus under its obfuscated name: the served otto Bus, one instance.
 */
public final class a extends Bus {
    public static final a a = new a();
}
