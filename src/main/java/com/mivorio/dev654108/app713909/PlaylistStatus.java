/*
 * Lists the phases a playlist manager moves through while loading, expanding and saving, each with
 * its own cancelled and error outcome.
 */
package com.mivorio.dev654108.app713909;

/**
 * The playlist manager's status, stored by name in its shared preferences and broadcast with its
 * errors.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
