/*
 * Holds the content URIs, all under one provider authority, through which other code addresses
 * activities, notes, single notes and folders; NotesTable also inherits the standard _id and
 * _count column names from BaseColumns.
 */
package com.syvetix.android.qnote.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class NoteContract {
	
	public static final Uri activityUri =  Uri.parse("content://com.syvetix.android.qnote.provider.Note/activities/");
	
	public static final class NotesTable implements BaseColumns{
		public static final Uri notesUri = Uri.parse("content://com.syvetix.android.qnote.provider.Note/notes");
		
		public static final Uri notesDirUri = Uri.parse("content://com.syvetix.android.qnote.provider.Note/notes/");
		
		public static final Uri noteIdUri = Uri.parse("content://com.syvetix.android.qnote.provider.Note/notes//#");
		
		public static final Uri foldersDirUri = Uri.parse("content://com.syvetix.android.qnote.provider.Note/folders/");
	}
	
}
