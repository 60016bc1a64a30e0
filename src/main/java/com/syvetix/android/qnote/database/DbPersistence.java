/*
 * Reads and writes notes, folders, activities, stored content items and the links between notes
 * and content items, all in the app's SQLite database. Query methods return open cursors that the
 * caller must close, while lookup methods read the row into a value object and close the cursor
 * themselves. One shared instance is built by getInstance(Context), and getInstance() returns it
 * afterwards. A link row carries a count: saveContentLink raises it or inserts a new link, and
 * unlinkContent takes that count off the content item, which is deleted once nothing is left.
 * Folder 0 is the main folder and has no row in the folders table.
 */
package com.syvetix.android.qnote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.content.ContentItem;
import com.syvetix.android.qnote.content.ContentLink;
import com.syvetix.android.qnote.util.DebugLog;

import java.util.ArrayList;

public class DbPersistence extends DatabaseHelper
{
	/**
	 * Used only by getFolderPath, to look up the localized label for the main folder.
	 */
	private Context context;
	/**
	 * Set by the first call to getInstance(Context); nothing in this class clears it again.
	 */
	private static DbPersistence instance = null;
	
	/**
	 * Construct a DbPersistence object for the given context.
	 * Instances of this class are normally referenced as a singleton.
	 */
	public DbPersistence(Context context)  {
		super(context);
		this.context = context;
		DebugLog.debug("DbPersistence","constructor");
	}
	/**
	 * Reads the last row of the cursor into a content item
	 * @param cursor
	 * @param item - optional, created if null and the cursor has a row
	 * @return the populated item
	 */
	private ContentItem readContentItem(Cursor cursor, ContentItem item){
		// If several rows match, the last one is read. If none match, the item comes back
		// unchanged, or null if it was passed as null.
		if (cursor.moveToLast()) {
			if (item==null){
				item = new ContentItem();
			}
			// Both callers select all eight of these columns, so each getColumnIndex call finds
			// its column.
			item.setContentId(cursor.getLong(cursor.getColumnIndex("_id")));
			item.setContentType(cursor.getString(cursor.getColumnIndex("content_type")));
			item.setSource(cursor.getString(cursor.getColumnIndex("source")));
			item.setRelativePath(cursor.getString(cursor.getColumnIndex("file_location")));
			item.setExtension(cursor.getString(cursor.getColumnIndex("file_type")));
			item.setChecksum(cursor.getString(cursor.getColumnIndex("file_checksum")));
			item.setFileSize(cursor.getLong(cursor.getColumnIndex("file_size")));
			item.setLinkCount(cursor.getLong(cursor.getColumnIndex("link_count")));
		}
		// The cursor is closed in every case, so callers must not use it after this returns.
		cursor.close();
		return item;
	}
	

	/**
	 * Returns the instance of this object NOTE this method will return NULL if 
	 * no instance has been created.  Instances are created using getInstance(Context context)
	 * @return the instance of this object
	 */
	public static DbPersistence getInstance() {
		// Returns null until getInstance(Context) has been called at least once.
		return instance; 
	}
	
	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static DbPersistence getInstance(Context context){
		if (instance==null){
			instance = new DbPersistence( context);
		}
		return instance;
	}
	
	private long insertContentStore(ContentValues initialValues)	{
		// Stamps the row with the current time in milliseconds; this also changes the caller's
		// ContentValues object.
		initialValues.put("date", System.currentTimeMillis());
		// insertOrThrow raises an SQLException on failure instead of returning -1, so callers get
		// a real row id or an exception.
		return getWritableDatabase().insertOrThrow("content_store", null, initialValues);
	}
	
	private void updateContentStore(long contentId, ContentValues values){
		 // The number of updated rows is discarded, so the caller cannot tell whether the id
		 // matched a row.
		 getWritableDatabase().update("content_store", values, 
				 BaseColumns._ID + " = " + contentId, null);
	}
	public boolean hasContentLink(ContentLink link){
		// queryContentLink also copies the stored link id and count into the link on a match, and
		// saveContentLink relies on that before it updates.
		Cursor cursor = queryContentLink(link);
		boolean found = cursor.moveToLast();
		cursor.close();
		return found;
	}
	
	/**
     * Update note pinned. Interpretation e.g. 0 unpinned, 1 pinned
     */
    public int updateNotePinned(long id, int pinned) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues vals = new ContentValues();
            vals.put("pinned", pinned);
            // Returns the number of rows changed, which is 0 when no note has this id.
            return db.update("notes", vals, BaseColumns._ID + " = " + id,
                            null);
    }
	
	/**
	 * Overwrites all four fields together; create_date and done_date are changed only by their own
	 * update methods.
	 */
	public int updateActivity(long id, long dueDate, long notificationDateTime, long notificationType, String comment){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues vals = new ContentValues();
		vals.put("due_date", dueDate);
        vals.put("notification_date_time", notificationDateTime);
        vals.put("comment", comment);
        vals.put("notification_type", notificationType);
        
		return db.update("activities", vals, 
				BaseColumns._ID+" = "+id, null);
		
	}
	
    /**
     * Method to move items like Notes to a parent folder.
     */
    public long moveNoteToFolder(long childId, long parentId) {
            DebugLog.debug("DbPersistence", "MOVE note:" + childId + " TO folder:" + parentId);
            SQLiteDatabase db = getWritableDatabase();
            String wClause = BaseColumns._ID + " = " + childId;
            ContentValues values = new ContentValues();
            // The folder id is written as given; no check is made that such a folder row exists.
            values.put("folder_id" , parentId);
            // This is the count of updated rows (0 or 1), not an id.
            return db.update("notes", values, wClause, null);
    }
	
	public long updateNote(long noteId, ContentValues values){
		 // The caller chooses the columns; the result is the count of updated rows, not an id.
		 return getWritableDatabase().update("notes", values, 
				 BaseColumns._ID+" = "+noteId, null);
	}

	/**
	 * Leaves the note column unset, unlike the three-argument overload, which goes through
	 * insertNote(ContentValues).
	 */
	public long insertNote(long folderId, String title){
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("folder_id", folderId);
		values.put("title", title);
		values.put("mode", 0);
		values.put("created", System.currentTimeMillis());
		return  db.insertOrThrow("notes", null, values);
	}
	
	public long insertNote(long folderId, String title, String text){
		ContentValues values = new ContentValues();
		values.put("folder_id", folderId);
		values.put("title", title);
		values.put("note", text);
		values.put("mode", 0);
		values.put("created", System.currentTimeMillis());
		return insertNote(values);
	}
	public long insertNote(ContentValues values){
		return getWritableDatabase().insertOrThrow("notes", null, values);
	}
	
	public long insertFolder(String folderName, long parentId){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// SQLite matches column names without regard to case, so these upper-case keys fill the
		// same name and parent_id columns that the other folder methods use.
		values.put("NAME", folderName);
		values.put("PARENT_ID", parentId);
		return db.insertOrThrow("folders", null, values);     	
	}
	
	public long insertActivity(String comment, long dueDate, long notificationDateTime, long notificationType, long noteId){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("comment"  , comment);
		values.put("note_id", noteId);
		values.put("create_date", System.currentTimeMillis());
		values.put("due_date", dueDate);
		// A new activity starts with done_date 0. queryDueActivities sorts done_date ascending, so
		// open activities come before ones given a later done timestamp.
		values.put("done_date", 0);
		values.put("notification_date_time", notificationDateTime);
		values.put("notification_type", notificationType);
		
		return db.insertOrThrow("activities", null, values);

		
	}
	
	public Cursor queryContentLink(ContentLink link){
		// The cursor is returned still open, positioned on the last matching row if there is one;
		// the caller must close it.
		Cursor cursor = getReadableDatabase().query("content_store_link",
				 new String[]{BaseColumns._ID,"content_store_id" ,"note_id","link_count" }, 
				 "note_id" + " = '"+link.getNoteId()+"' AND " 
				 +"content_store_id" + " = '"+link.getContentId()+"'" 
				 , null,null, null, null);
				 // On a match the link's id and count are replaced by the stored values; with no
				 // match the link is left as it was.
				 if (cursor.moveToLast()){
					long linkId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
					long count =  cursor.getLong(cursor.getColumnIndex("link_count"));
					link.setLinkId(linkId);
					link.setCount(count);
				 }
				 return cursor;
	}
	
	public Cursor queryDeletedNotes(String[] projection)
	{
		// deleted holds the timestamp written by markNoteDeleted, so this lists trashed notes with
		// the most recently deleted first.
		Cursor cursor = getReadableDatabase().query(
				"notes",
				projection, 
				"deleted" + " IS NOT null",  
				null, // no args
				null, // group by
				null, // having
				"notes"+"."+"deleted" + " DESC");
		return cursor;
	}
	
	public Cursor queryNotesInFolder(String[] projection, long folderId)
	{
		// Notes with a deleted timestamp are left out, so trashed notes are hidden from their
		// folder until clearNoteDeleted sets the column back to NULL.
		Cursor cursor = getReadableDatabase().query(
				"notes",
				projection, 
				"folder_id" + " = "+ folderId+" AND "
				+"deleted" + " IS NULL",  
				null, // no args
				null, // group by
				null, // having
				"notes"+"."+"created" + " DESC");
		return cursor;
	}
	
	public Cursor queryFolders(String[] projection, long parentId, long excludeId){
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = "parent_id" + " = "+parentId;
		// For example, parentId 3 and excludeId 7 give "parent_id = 3 AND _id != 7". An excludeId
		// of 0 or less leaves no folder out.
		if (excludeId > 0){
			whereClause += " AND " 
				+BaseColumns._ID + " != "+ excludeId;
		}
		Cursor cursor = db.query("folders",
				projection, 
				whereClause,  
				null, // no args
				null, // group by
				null, // having
				"name" +" ASC");
		return cursor;
	}
	
	public Cursor searchNotes(String[] projection,String TextToMatch)
	{
		// The text is bound as a parameter and wrapped in % so it matches anywhere in the note;
		// any % or _ typed by the user also acts as a wildcard. There is no deleted filter, so
		// trashed notes match too.
		Cursor cursor = getReadableDatabase().query
		(
				"notes",
				projection, 
				"note" + " LIKE ?",  
				new String[]{"%"+TextToMatch+"%"},
				null, // group by
				null, // having
				null // sort order
		);
		return cursor;
	}
	/**
	 * Finds and populates the ContentItem object with values from the content store,
	 * looked up by content id if set, otherwise by source.
	 * @return the item, populated if it was found in the store
	 */
	public ContentItem findContentItem(ContentItem item) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor;
		// do we want something from the content store? or the source path?
		String sql =  "SELECT " + "_id" +","+"content_type"+ "," 
		+"source"+","+"file_location" + "," 
		+ "file_type"+","+"file_checksum"+","
		+"file_size"+","+"link_count"     
		+" FROM " + "content_store";     	
		// A positive content id selects the lookup by id; otherwise the item is found by its
		// source string.
		if (item.getContentId() > 0){
			sql += " WHERE " + "_id" + " = ?";
			Log.d("DbPersistence", "look for contentId"+item.getContentId() );
			cursor = db.rawQuery(sql, new String[]{Long.toString(item.getContentId()) });  	
		}
		else {
			// converting our URI quoting to SQLite quoting
			String remoteUri = item.getSource();
			// Each "/'" pair becomes a single quote, so "a/'b" is looked up as "a'b". The value is
			// bound as a parameter, so the quote needs no further SQL escaping.
			remoteUri = remoteUri.replaceAll("/'", "'");
			sql += " WHERE " + "source" + " = ?";
			Log.d("DbPersistence", "look for "+remoteUri);
			cursor = db.rawQuery(sql, new String[]{remoteUri});
		}
		// The same item object is filled and returned. After a source lookup, a content id still
		// at zero or below means no row matched.
		return readContentItem(cursor, item);
	}
	
	public NoteRecord getNote(long id)
	{
		NoteRecord noteRecord = null;
		// Lists every column read below, since getColumnIndex looks each one up in this cursor.
		String[] projection = { BaseColumns._ID, "title", "note",
				"created", "modified", "closed",
				"deleted", "folder_id" ,"cur_pos", 
				"pinned", "mode"} ;
		Cursor cursor = queryNote(projection, id);
		// Returns null when no note has this id.
		if (cursor.moveToFirst()) 
		{
			noteRecord = 	new NoteRecord(id);
			noteRecord.setNote(cursor.getString(cursor.getColumnIndex("note")));
			noteRecord.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			noteRecord.setCreated(cursor.getLong(cursor.getColumnIndex("created")));
			noteRecord.setClosed(cursor.getLong(cursor.getColumnIndex("closed")));
			noteRecord.setFolderId(cursor.getLong(cursor.getColumnIndex("folder_id")));
			noteRecord.setModified(cursor.getLong(cursor.getColumnIndex("modified")));
			noteRecord.setDeleted(cursor.getLong(cursor.getColumnIndex("deleted")));
			noteRecord.setPinned(cursor.getLong(cursor.getColumnIndex("pinned")));
			noteRecord.setMode(cursor.getLong(cursor.getColumnIndex("mode")));
			noteRecord.setCurPos(cursor.getLong(cursor.getColumnIndex("cur_pos")));
		}
		cursor.close();

		return noteRecord;
	}
	
	public int updateNoteMode(long id, int mode)
    {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues vals = new ContentValues();
            vals.put("mode", mode);
            int rowsAffected = db.update("notes", vals,  BaseColumns._ID+" = "+id+"",null);
            return rowsAffected;
    }
	
	public int updateNoteText(long id, String text)
    {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues vals = new ContentValues();
            vals.put("note", text);
            int rowsAffected = db.update("notes", vals,  BaseColumns._ID+" = "+id+"",null);
            return rowsAffected;
    }
	
	public int updateNoteTitleAndText(long id, String title, String text)
    {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues vals = new ContentValues();
            vals.put("note", text);
            vals.put("title", title);
            int rowsAffected = db.update("notes", vals,  BaseColumns._ID+" = "+id+"",null);
            return rowsAffected;
    }
	/**
	 * A negative id touches nothing and is returned unchanged, so deleteNote(-1) returns -1.
	 * Otherwise the note's activities are deleted first, then the note itself. The result is the
	 * number of note rows removed: 1 if it existed, 0 if not.
	 */
	public long deleteNote(long id){
		long result = id;
		SQLiteDatabase db = getWritableDatabase();
		if (id >=0 ){
			// delete any activities for the note
			int del = db.delete("activities", "note_id"+" = "+id,null);
			// delete the note
			del = db.delete("notes", BaseColumns._ID+" = "+id, null);
			result = del;
		}
		return result;
	}
	
	public long moveFolder(long childId, long parentId) {
		DebugLog.debug("DbPersistence", "MOVE folder:"+childId+" TO folder:"+parentId);
		SQLiteDatabase db = getWritableDatabase();
		String wClause = BaseColumns._ID + " = " + childId;
		ContentValues values = new ContentValues();
		values.put("parent_id",parentId);
		// Returns the number of rows updated; the parent id is not checked against existing
		// folders.
		return db.update("folders", values,wClause, null);
	}
	
	public long insertContentItem(ContentItem item){
		
		long result = -1;
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("content_type", item.getContentType());
		initialValues.put("source", item.getSource());
		initialValues.put("file_checksum", item.getChecksum());
		// The local path fills file_location here, while readContentItem loads that same column
		// back through setRelativePath.
		initialValues.put("file_location", item.getLocalPath());
		initialValues.put("file_type", item.getExtension());
		initialValues.put("file_size", item.getFileSize());
		initialValues.put("link_count", item.getLinkCount());
		result = insertContentStore(initialValues);
		// The new row id is written back into the item so that links can refer to it right away.
		item.setContentId(result);
			  	
		return result;		
	}
	
	public long saveContentLink(ContentLink link){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues initialValues = new ContentValues();

		long result=-1;
		// if we already have the link increment its count and update it
		if (hasContentLink(link)){
			link.incrementCount();
			result = updateContentLink(link);
		}
		else {
			initialValues.put("note_id", link.getNoteId());
			initialValues.put("content_store_id", link.getContentId());
			initialValues.put("link_count", link.getCount());
			// The result means different things by branch: the number of updated rows when the
			// link existed, or the new row id when it was inserted.
			result =  db.insertOrThrow("content_store_link", null, initialValues);
		}
		return result;
	}
	
	public Cursor queryPinnedNotes(String[] projection) {
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		// The LEFT OUTER JOIN keeps notes whose folder has no row. The WHERE clause then keeps
		// only notes in an existing folder or in folder 0, and grouping by note id leaves one row
		// per note. Projection columns that exist in both tables, such as _id, must be qualified.
		builder.setTables("notes"+" LEFT OUTER JOIN "+"folders"+" ON ("+"notes"+"."+"folder_id"+"="+"folders"+"."+BaseColumns._ID+")");
		Cursor cursor = builder.query(db, projection, "notes"+"."+"pinned"+" > 0 AND "+ // only show pinned
															 " ( "+"notes"+"."+"folder_id"+" = "+ "folders"+"."+BaseColumns._ID+" OR "+
															 "notes"+"."+"folder_id"+" = 0 )", null, 
															 "notes"+"."+BaseColumns._ID, // groupby (JOIN)
															 null, // having
															 "notes"+"."+"created" + " DESC");
		return cursor;
	}
	
	public Cursor queryNote(String[] projection, long noteId)
	{
		// Returns the open cursor; the caller closes it.
		Cursor cursor = getReadableDatabase().query
		(
				"notes",
				projection, 
				BaseColumns._ID +" = "+noteId,  
				null, // no args
				null, // group by
				null, // having
				null // sort order
		);
		return cursor;
	}
	
	public boolean hasNoDeletedNotes(){
		String[] projection = {BaseColumns._ID, "deleted"};
		Cursor cursor = getReadableDatabase().query(
				"notes",
				projection, 
				"deleted" + " IS NOT null",  
				null, // no args
				null, // group by
				null, // having
				null // sort order
				);
		// True when no note has a deleted timestamp, which means the trash is empty.
		boolean none = !cursor.moveToFirst();
		cursor.close();
		return none;
	}
	
	public int updateActivityCreateDate(long id, long createDate){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues vals = new ContentValues();
		vals.put("create_date", createDate);
        int rowsAffected = db.update("activities", vals,  BaseColumns._ID+" = "+id,null);
		return rowsAffected;
	}
	
	/**
	 * Mark note deleted.
	 * @param noteId
	 * @return result
	 */
	public long markNoteDeleted(long noteId){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues vals = new ContentValues();
		// The row stays in the table; the timestamp marks it as trashed and orders it in
		// queryDeletedNotes.
		vals.put("deleted", System.currentTimeMillis());
		int rowsAffected = db.update("notes", vals,  BaseColumns._ID+" = "+noteId,null);		
		return rowsAffected;
	}
	public long renameFolder(long folderId, String folderName) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", folderName);
		return db.update("folders", values, BaseColumns._ID + " = " + folderId, null);
	}
	public long updateContentLink(ContentLink link){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues vals = new ContentValues();
		vals.put("note_id", link.getNoteId());
		vals.put("content_store_id", link.getContentId());
		vals.put("link_count", link.getCount());
		// The row is chosen by the link id, which queryContentLink, findContentLink or
		// getContentLinks set from the stored row.
		long rowsAffected = db.update("content_store_link", vals, BaseColumns._ID+" = "+link.getLinkId(), null);

		return rowsAffected;
	}
	public void updateContentItem(ContentItem item){
		ContentValues initialValues = new ContentValues();
		initialValues.put("content_type", item.getContentType());
		initialValues.put("source", item.getSource());
		initialValues.put("file_checksum", item.getChecksum());
		initialValues.put("file_location", item.getLocalPath());
		initialValues.put("file_type", item.getExtension());
		initialValues.put("file_size", item.getFileSize());
		initialValues.put("link_count", item.getLinkCount());
		// Rewrites every stored column of the item; the date column set on insert is left alone.
		updateContentStore(item.getContentId(), initialValues);
	}
	/**
	 * Check store for pinned notes.
	 * @return boolean
	 */
	public boolean hasPinnedNotes(){
		String[] projection = {BaseColumns._ID,"pinned"};
		// Counts any note with pinned above 0, whatever its folder or deleted state, unlike the
		// folder condition applied by queryPinnedNotes.
		Cursor cursor = getReadableDatabase().query(
				"notes",
				projection, 
				"pinned" + " > 0",  
				null, // no args
				null, // group by
				null, // having
				null // sort order
				);
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}
	/**
	 * Just clears the deleted flag
	 * @param noteId
	 * @return result
	 */
	public int clearNoteDeleted(long noteId){
			SQLiteDatabase db = getWritableDatabase();
			ContentValues vals = new ContentValues();
			// NULL rather than 0, because queryNotesInFolder and queryDeletedNotes test this
			// column with IS NULL and IS NOT NULL.
			vals.putNull("deleted");
			int rowsAffected = db.update("notes", vals,  BaseColumns._ID+" = "+noteId,null);
			return rowsAffected;
	}
	
	public int updateActivityDoneDate(long id, long doneDate)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues vals = new ContentValues();
		vals.put("done_date", doneDate);
        int rowsAffected = db.update("activities", vals,  BaseColumns._ID+" = "+id,null);
		return rowsAffected;
			
	}
	public int unlinkContent(ContentLink link) {
		ContentItem item = getContentItem(link.getContentId());
		// The link's count is negated and passed to addLinkCount. For example, a link with count 2
		// passes -2. A result of zero or less deletes the item; anything above that writes the
		// item back. The link row is removed in either case, and the number of deleted link rows
		// is returned.
		if (item.addLinkCount((int) -link.getCount())<= 0){
			// object needs to be removed.
			deleteContentItem(item.getContentId());
		}
		else {
			//  just update the link count and continue
			updateContentItem(item);
		}
		// remove the link
		return getWritableDatabase().delete("content_store_link", BaseColumns._ID+" = "+link.getLinkId(),null);
	}

	public long updateNoteTitle(long noteId, String title){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("title", title);
		return db.update("notes", values, BaseColumns._ID + " = " + noteId, null);
	}
	
	public long updateContentLinkCount(ContentItem item)
	{
			SQLiteDatabase db = getWritableDatabase();
			ContentValues vals = new ContentValues();
			// Writes only link_count on the content_store row, not on any link row.
			vals.put("link_count", item.getLinkCount());
			long rowsAffected = db.update("content_store", vals, BaseColumns._ID+" = "+item.getContentId(), null);
	
			return rowsAffected;
	}

	
public ContentLink findContentLink(long noteId, long contentId){
	ContentLink link = null;
	 Cursor cursor = getReadableDatabase().query("content_store_link",
	 new String[]{BaseColumns._ID,"content_store_id" ,"note_id","link_count" }, 
	 "note_id" + " = '"+noteId+"' AND " 
	 +"content_store_id" + " = '"+contentId+"'" 
	 , null,null, null, null);
	 // Returns null when the note has no link to this content; otherwise a new link with the
	 // stored id and count.
	 if (cursor.moveToLast()){
		link = new ContentLink(noteId, contentId);
		link.setLinkId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
		link.setCount(cursor.getLong(cursor.getColumnIndex("link_count")));
	 }
	 cursor.close();
	return link;
}

	
public boolean isFolderEmpty(long folderId)	{
		SQLiteDatabase db = getReadableDatabase();
		String[] projection = { BaseColumns._ID };
		
		Cursor cursor = db.query("folders",
				projection, 
				"parent_id" + " = " + folderId,  
				null, // no args
				null, // group by
				null, // having
				null // sort order
		);
		
		boolean empty = true;
		
		// Subfolders are checked first, and notes only when there are none. Notes in the trash
		// still count, because neither query filters on deleted.
		if (cursor.moveToLast())
			empty = false;
		else
		{
			cursor.close();
			cursor = db.query("notes",
					projection, 
					"folder_id" + " = " + folderId,  
					null, // no args
					null, // group by
					null, // having
					null // sort order
			);						
			if (cursor.moveToLast())
				empty = false;
		}
		cursor.close();
		
		return empty;
	}	
	public long getFolderParentId(long folderId)	{
		long parentFolderId = 0;
		SQLiteDatabase db = getReadableDatabase();
		
		String[] projection = { "parent_id" };
		Cursor cursor = db.query("folders", 
				projection, 
				BaseColumns._ID + " = " + folderId, 
				null, null, null, null);
		
		// Returns 0 when the folder is missing, the same value a folder directly under the main
		// folder gives.
		if (cursor.moveToFirst())
			parentFolderId = cursor.getLong(cursor.getColumnIndex("parent_id"));
		cursor.close();
				
		return parentFolderId;
	}
	/**
	 * Folder 0 is the main folder
	 * @param folderId
	 * @return the folder name or null if not found
	 */
	public String getFolderName(long folderId)	{
		DebugLog.debug("DbPersistence", "getFolderNameById id="+folderId);

		String folderName = null;

		// Returns the literal "Main" here, while getFolderPath uses the localized resource label
		// for the same folder.
		if (folderId == 0){
			folderName = "Main";
		}
		else {
			SQLiteDatabase db = getReadableDatabase();

			String[] projection = { BaseColumns._ID, "name" };
			Cursor cursor = db.query("folders", 
					projection, 
					BaseColumns._ID + " = " + folderId, 
					null, null, null, null);

			if (cursor.moveToFirst())
				folderName = cursor.getString(cursor.getColumnIndex("name"));
			cursor.close();
		}
		return folderName;
	}
	
	public long getNoteFolderId(long noteId)	{
		// Starts at -1, so a missing note can be told apart from a note in folder 0.
		long noteFolderId = -1;
		SQLiteDatabase db = getReadableDatabase();
		
		String[] projection = {BaseColumns._ID, "folder_id" };
		Cursor cursor = db.query("notes", 
				projection, 
				BaseColumns._ID + " = " + noteId, 
				null, null, null, null);
		
		if (cursor.moveToFirst())
			noteFolderId = cursor.getLong(cursor.getColumnIndex("folder_id"));
		cursor.close();
				
		return noteFolderId;
	}
	
	public FolderInfo getFolder(long folderId)	{
		FolderInfo folderInfo;
		
		// folder 0 is the main folder and has no row in the database
		if (folderId == 0)
			folderInfo = new FolderInfo();
		else {
			SQLiteDatabase db = getReadableDatabase();

			String[] projection = {
					BaseColumns._ID,
					"parent_id",
					"name"
			};

			Cursor cursor = db.query("folders", 
					projection, 
					BaseColumns._ID + " = " + folderId, 
					null, null, null, null);

			// A positive id with no matching row gives null, while folder 0 always gives the
			// main-folder object.
			if (cursor.moveToFirst()) {	        		        		
				folderInfo = new FolderInfo(
						cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)),
						cursor.getLong(cursor.getColumnIndex("parent_id")),
						cursor.getString(cursor.getColumnIndex("name")));
			}
			else
				folderInfo = null;

			cursor.close();
		}
		
		return folderInfo;
	}
	
	public long deleteFolder(long folderId)	{
		SQLiteDatabase db = getWritableDatabase();
		
		// Removes only this row; subfolders and notes keep pointing at its id. isFolderEmpty can
		// be used to check for them first.
		long rows = db.delete("folders", BaseColumns._ID + " = " + folderId, null);
		
		return rows;
	}
	/**
	 * @param noteId
	 * @return the note title or null if not found
	 */
	public String getNoteTitle(long noteId){
		DebugLog.debug("DbPersistence", "getNoteNameById id="+noteId);
		String noteName = null;
		
		SQLiteDatabase db = getReadableDatabase();
		String[] projection = { BaseColumns._ID, "title" };
		Cursor cursor = db.query("notes", 
				projection, 
				BaseColumns._ID + " = " + noteId, 
				null, null, null, null);
		
		if (cursor.moveToFirst())
			noteName = cursor.getString(cursor.getColumnIndex("title"));
		cursor.close();
				
		return noteName;
	}

public Cursor queryNoteActivities(long noteId)	{
	SQLiteDatabase db = getReadableDatabase();
	// Lists the note's activities with the most recently created first; the caller closes the
	// cursor.
	Cursor cursor = db.query
	(
		"activities",
		new String[]{
			BaseColumns._ID,
			"create_date",
			"due_date",
			"notification_type",
			"notification_date_time",
			"done_date",
			"comment"}, 
		"note_id" + " = " + noteId,  
		null, // no args
		null, // group by
		null, // having
		"activities"+"."+"create_date" + " DESC" // sort order     	      	
	);
	return cursor;
}

public Cursor queryDueActivities(long noteId){
	SQLiteDatabase db = getReadableDatabase();
	// Selects every activity with a positive due_date. Open activities (done_date 0) come first,
	// then by earliest notification time.
	Cursor cursor = db.query
	(
	 "activities",
	 new String[]{
	 	BaseColumns._ID,
	 	"create_date",
	 	"due_date",
	 	"notification_type",
	 	"notification_date_time",
	 	"done_date",
	 	"comment"}, 
	 "due_date" + " > " + 0 + " AND "
	 +"due_date" + " IS NOT null",  
	 null, // no args
	 null, // group by
	 null, // having
	 "activities"+"."+"done_date" + " ASC" // sort order
	 +" ,"+"activities"+"."+"notification_date_time" + " ASC" // sort order	      	
	);
	return cursor;
}
public Cursor queryActivity(long aid)	{
	SQLiteDatabase db = getReadableDatabase();
	Cursor cursor = db.query
	(
		"activities",
		new String[]{
			BaseColumns._ID,
			"create_date",
			"due_date",
			"notification_date_time",
			"notification_type",
			"done_date",
			"comment"}, 
		BaseColumns._ID + " = " + aid,  
		null, // no args
		null, // group by
		null, // having
		null // sort order     	      	
	);
	return cursor;
}

public long getActivityNoteId(long activityId)	{
	// -1 signals that no activity has this id.
	long noteId = -1;
	SQLiteDatabase db = getReadableDatabase();
	
	String[] projection = {BaseColumns._ID, "note_id" };
	Cursor cursor = db.query("activities", 
			projection, 
			BaseColumns._ID + " = " + activityId, 
			null, null, null, null);
	
	if (cursor.moveToFirst())
		noteId = cursor.getLong(cursor.getColumnIndex("note_id"));
	cursor.close();
			
	return noteId;
}

public int deleteActivity(long activityId)
{
	SQLiteDatabase db = getWritableDatabase();
	int rowsDeleted = db.delete("activities", BaseColumns._ID + " = " + activityId, null);
	return rowsDeleted;
}
	
	/**
	 * Walks up from the folder and puts "." plus each name in front. For example, folder 7 "Work"
	 * under folder 3 "Projects" under 0 gives ".Projects.Work", and the main-folder label is then
	 * added in front. A missing folder ends the walk early.
	 */
	public String getFolderPath(long folderId)	{	
		long currentFolderId = folderId;
		String folderPath = "";

		while(currentFolderId != 0){
			FolderInfo folder = getFolder(currentFolderId);
			if(folder != null){
				folderPath = "."+folder.getName() + folderPath;
				currentFolderId = folder.getParentId();
			}
			else
				currentFolderId = 0;
		}
		folderPath = ""+context.getResources().getString(R.string.label_main_folder) + folderPath;
		return folderPath;
	}

	public ContentItem getContentItem(long contentStoreId){
		ContentItem item = null;
		Cursor cursor = null;
		String[] projection = {"_id","content_type",
				"source","file_location", 
				"file_type","file_checksum",
				"file_size","link_count"   };
		SQLiteDatabase db = getReadableDatabase();
		cursor = db.query(
				"content_store", projection, BaseColumns._ID + " = " + contentStoreId, 
				null, // no args
				null, // group by
				null, // having
				null);
		// readContentItem closes the cursor and returns null here when no row has this id.
		item = readContentItem(cursor, item); // finds the data
		return item;
	}
	public int deleteContentItem(long itemId){
		return getWritableDatabase().delete("content_store", BaseColumns._ID+" = "+itemId,null);		
	}

	public ArrayList getContentLinks(long noteId){
		// Stays null when the note has no links, so callers get null instead of an empty list. The
		// list holds ContentLink objects.
		ArrayList links = null;
		Cursor cursor = getReadableDatabase().query("content_store_link",
				 new String[]{BaseColumns._ID,"content_store_id" ,"note_id","link_count" }, 
				 "note_id" + " = '"+noteId+"'" 
				 , null,null, null, null);
		if (cursor.moveToFirst()){
			links = new ArrayList();
			while (!cursor.isAfterLast()){
				ContentLink link = new ContentLink(noteId, cursor.getLong(cursor.getColumnIndex("content_store_id")));
				link.setLinkId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
				link.setCount(cursor.getLong(cursor.getColumnIndex("link_count")));
				links.add(link);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return links;
	}

	
}
