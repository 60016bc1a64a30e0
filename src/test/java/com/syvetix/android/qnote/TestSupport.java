package com.syvetix.android.qnote;

import com.syvetix.android.qnote.content.ContentStore;
import com.syvetix.android.qnote.database.DbPersistence;

import java.lang.reflect.Field;

/**
 * The app keeps process-wide singletons; Robolectric keeps one class loader across tests, so each
 * test drops them to start from its own fresh application and database.
 */
public final class TestSupport {
	private TestSupport() {
	}

	public static void resetSingletons() {
		DbPersistence db = DbPersistence.getInstance();
		if (db != null) {
			db.close();
		}
		clear(DbPersistence.class, "instance");
		clear(ContentStore.class, "instance");
	}

	public static void clear(Class<?> type, String field) {
		try {
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
