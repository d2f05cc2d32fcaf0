/*
 * Keeps a single AppSingleton: the private constructor leaves Holder.INSTANCE as the only instance
 * ever made.
 */
package com.mivorio.dev654108.app713909;

public final class AppSingleton {
    private AppSingleton(){}

    /**
     * Class initialization creates INSTANCE once, on first access to Holder.
     */
    static final class Holder {
        public static final AppSingleton INSTANCE = new AppSingleton();
    }
}
