/*
 * Holds one instance through the holder-class idiom: the private constructor blocks creation from
 * outside, and the JVM builds INSTANCE once, thread-safely, when SingletonHolder is first
 * initialized.
 */
package com.mivorio.dev654108.app713909;

public final class Singleton {
    ///////////////////////////////////////////////////////////////////////////
    //                              Singleton                                //
    ///////////////////////////////////////////////////////////////////////////
    private Singleton(){}

    static final class SingletonHolder {
        public static final Singleton INSTANCE = new Singleton();
    }
}
