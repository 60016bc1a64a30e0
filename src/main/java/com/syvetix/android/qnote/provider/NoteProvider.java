package com.syvetix.android.qnote.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.syvetix.android.qnote.database.DatabaseHelper;

/*
 * NoteProvider:
 * 
 * This provider returns Cursors for activities, notes and folders.
 * We use the provider to query activities, folders, notes and
 * their respective detail information.
 * 
 */
public class NoteProvider extends ContentProvider {

    /**
     * Codes 1 to 6 are shared by getType, insert and query; odd codes are whole tables and even
     * codes are one row selected by a numeric id.
     */
    private static final UriMatcher uriMatcher;
    
    static {
    	uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    	uriMatcher.addURI("com.syvetix.android.qnote.provider.Note", "notes", 1);
    	uriMatcher.addURI("com.syvetix.android.qnote.provider.Note", "notes/#", 2);
    	uriMatcher.addURI("com.syvetix.android.qnote.provider.Note", "folders", 3);
    	uriMatcher.addURI("com.syvetix.android.qnote.provider.Note", "folders/#", 4);
    	uriMatcher.addURI("com.syvetix.android.qnote.provider.Note", "activities", 5);
    	uriMatcher.addURI("com.syvetix.android.qnote.provider.Note", "activities/#", 6);
    }

	  
    // Database helper
	private DatabaseHelper dbHelper;

    
    /**
     * Deletes are not supported.
     *
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, String[])
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	
        return 0;
    }
    
    
    /**
     * Determine type of Uri.
     * 
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri uri) {
    	String nmType;
    	// All three tables share one dir type and one item type, so the MIME type alone does not
    	// tell which table a URI names.
    	switch (uriMatcher.match(uri)) {
    	case 1: // notes
    		nmType = "vnd.android.cursor.dir/vnd.qris.qnote";
    		break;
    	case 2: // note detail
    		nmType = "vnd.android.cursor.item/vnd.qris.qnote";
    		break;
    	case 3: // folders
    		nmType = "vnd.android.cursor.dir/vnd.qris.qnote";
    		break;
    	case 4: // folder detail
    		nmType = "vnd.android.cursor.item/vnd.qris.qnote";
    		break;
    	case 5: // activities
    		nmType = "vnd.android.cursor.dir/vnd.qris.qnote";
    		break;
    	case  6: // activity detail
    		nmType = "vnd.android.cursor.item/vnd.qris.qnote";
    		break;
    	default:
    		throw new IllegalArgumentException("Unknown URI " + uri);
    	}

    	return nmType;
    }

    /**
     * Inserts a row into the table matching a detail Uri.  No change
     * notification is set so observers are not notified.
     *
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
    	// Only single-row URIs insert anything; table URIs and unmatched URIs do nothing and raise
    	// no error, and the result is always null.
    	switch (uriMatcher.match(uri)) {
    	case 2: // note detail
    		db.insert("notes", null, values);
    		break;
    	case 4: // folder detail
    		db.insert("folders", null, values);
    		break;
    	case  6: // activity detail
    		db.insert("activities", null, values);
    		break;
    	default:
    		break;
    	}
    	
        return null;
    }

    /**
     * Create the database helper
     *
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return false;
    }

    /**
     * Perform query
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    	String orderBy;
    	switch (uriMatcher.match(uri)) {
    	case 1: // Notes
    		// The left outer join keeps notes with no matching folder. Both tables have an _id
    		// column, so an unqualified _id in projection or selection is ambiguous here.
    		qb.setTables("notes LEFT OUTER JOIN folders ON (notes.folder_id=folders._id)");
    		orderBy = sortOrder;
    		break;
    	case 2: // Note Detail
    		qb.setTables("notes");
    		// "#" only matches digits, so segment 1 is numeric text. This clause is ANDed with any
    		// caller selection.
    		qb.appendWhere("_id=" + uri.getPathSegments().get(1));
    		orderBy = sortOrder;
    		break;
    	case 3: // Folders
    		qb.setTables("folders");
    		if (sortOrder != null) {
    			orderBy = sortOrder;
    		} else {
    			// Folders default to alphabetical order when the caller gives no sort.
    			orderBy = "name ASC";
    		}
    		break;
    	case 4: // Folder Detail
    		qb.setTables("folders");
    		qb.appendWhere("_id=" + uri.getPathSegments().get(1));
    		orderBy = sortOrder;
    		break;
    	case 5: // Activities
    		qb.setTables("activities");
    		if (sortOrder != null) {
    			orderBy = sortOrder;
    		} else {
    			// Activities default to newest first.
    			orderBy = "activities.create_date DESC";
    		}
    		break;
    	case 6: // Activity Detail
    		qb.setTables("activities");
    		qb.appendWhere("_id=" + uri.getPathSegments().get(1));
    		orderBy = sortOrder;
    		break;
    	default:
    		throw new IllegalArgumentException("Unknown URI " + uri);
    	}
    	
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs,
                null, null, orderBy);
        // The cursor is refreshed on a change notified for this URI, but insert sends none.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Updates are not supported.
     *
     * @see android.content.ContentProvider#update(android.net.Uri,
     * android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        return 0;
    }


}
