/*
 * Abstract ContentProvider base that holds a Boolean flag kept separately for each thread.
 */
package com.mivorio.dev654108.app713909;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {
    private final ThreadLocal<Boolean> perThreadFlag = new ThreadLocal<Boolean>();
}
