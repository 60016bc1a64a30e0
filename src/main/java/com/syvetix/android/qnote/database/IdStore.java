package com.syvetix.android.qnote.database;

/**
 * Looks up a row id by list position and selects a row id.
 */
public interface IdStore {

	void refresh2();

	long getIdAt(int position);

	void select(long rowId2);

}
