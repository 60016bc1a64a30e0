/*
 * Turns one note into a multi-attachment share intent. createShareIntent stores the context and
 * database in static fields and reads the note and its activity rows. It assembles an HTML report
 * from buildHtmlHeader, a title heading, buildNoteDetailsTable, buildActivityTable and the stored
 * note HTML, and writeHtmlFile saves that report and returns its file URI. The note HTML is then
 * parsed into spans, and addImageFiles and addLinkFiles append image and link URIs. The helpers
 * share the static fields, so those must be set before any table is built, and concurrent calls
 * would overwrite each other's values.
 */
package com.syvetix.android.qnote.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.Spannable;
import android.text.Spanned;
import android.text.format.Time;
import android.text.style.URLSpan;
import android.util.Log;

import com.syvetix.android.qnote.database.DatabaseContext;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.richtexteditor.util.html.FontTagHandler;
import com.syvetix.android.richtexteditor.util.html.HtmlConverter;
import com.syvetix.android.richtexteditor.util.html.ImageFileUrl;
import com.syvetix.android.richtexteditor.util.html.SimpleImageGetter;
import com.syvetix.android.richtexteditor.util.text.style.TouchableImageSpan;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;

public class NoteMailer {

	/**
	 * Set by each createShareIntent call and read by the table builders and the NoteStatus lookup;
	 * null until the first call.
	 */
	private static Context appContext;
	private static DbPersistence noteDatabase;
	
	/**
	 * Builds a share intent with the note as HTML attachment plus its image and link files.
	 */
    @SuppressWarnings("unchecked")
	public static Intent createShareIntent(Context appContext, DbPersistence noteDatabase, long noteId, long folderId) {
        String mailSubject = null;
        Cursor myNoteCursor = null;
        Cursor myActivityCursor = null;
        Intent emailIntent = null;
        // Assigned first because buildNoteDetailsTable and buildActivityTable read these static
        // fields rather than parameters.
        NoteMailer.appContext = appContext;
        NoteMailer.noteDatabase = noteDatabase;
        
        // ACTION_SEND_MULTIPLE lets EXTRA_STREAM carry a list of URIs instead of a single one.
        emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");

        String[] mailColumns = new String[] { "_id", "title", "note"};
    	myNoteCursor = NoteMailer.noteDatabase.queryNote(mailColumns, noteId);
    	myActivityCursor = NoteMailer.noteDatabase.queryNoteActivities(noteId);

    	// With no matching note row the intent is returned with only its action and type set, and
    	// both cursors are still closed below.
    	if (myNoteCursor.moveToFirst()) {
    		mailSubject = myNoteCursor.getString(myNoteCursor.getColumnIndex("title"));
    		emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);

    		String activities;
        	String noteHeader = buildNoteDetailsTable(noteId, folderId, mailSubject);

    		String activityTable = buildActivityTable(myActivityCursor);

    		// The report order is HTML header, title heading, details table, activity table, then
    		// the raw note HTML; writeHtmlFile appends the closing tags.
    		activities = noteHeader + activityTable;
    		String temp = buildHtmlHeader(mailSubject);
    		temp += "<BR><H1>" + mailSubject + "</H1>\n"; 
    		activities = temp + activities;
    		// get HTML note content.
    		temp = myNoteCursor.getString(myNoteCursor.getColumnIndex("note"));
    		activities = activities + temp;
    		// A null URI here means the report file could not be written, and the list then starts
    		// with the image URIs.
    		Uri noteFile = writeHtmlFile(activities);
    		ArrayList uris = new ArrayList();
    		if (noteFile != null) {
    			uris.add(noteFile);
    		}
    		
    		String htmlText = myNoteCursor.getString(myNoteCursor.getColumnIndex("note"));
    		Log.d("QNoteMailContent", htmlText);
    		// Parsing the stored HTML with the image getter and font tag handler produces the
    		// spans that the two attachment helpers search.
    		Spanned styledText = HtmlConverter.fromHtml(htmlText, new SimpleImageGetter(null,  NoteMailer.appContext.getResources() ), new FontTagHandler( NoteMailer.appContext.getResources()) );
    		// Attachment order: report file first when it was written, then one URI per image span,
    		// then each link not starting with qnote:.
    		addImageFiles( uris, styledText);
    		addLinkFiles( uris, styledText);
    		
    		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    		// The parsed spanned text also goes in as the message body, alongside the attachments.
    		emailIntent.putExtra(Intent.EXTRA_TEXT, styledText);
    	}
    	// Closing after the if block releases both cursors whether or not the note was found.
    	myNoteCursor.close();
    	myActivityCursor.close();
    	
    	return emailIntent;
    }

	@SuppressWarnings("unchecked")
	private static void addLinkFiles(ArrayList uris, Spanned s) {
		 // Each link span is checked: a URL such as qnote:42 is an in-app note link and is only
		 // logged, while any other URL string is parsed with Uri.parse and appended as an
		 // attachment.
		 URLSpan[] URLSpans = s.getSpans(0, s.length(), URLSpan.class);
		 for (URLSpan f : URLSpans) {
			 DebugLog.debug("QNoteMailContent", "addFiles: FileURL="+f.getURL());
		     if (f.getURL().startsWith("qnote:")) {
		    	 DebugLog.debug("QNoteMailContent", "Found qnote link:"+ f.getURL());
		     } else {
				 uris.add(Uri.parse(f.getURL()));
		     }
		 }	
	}

	private static Uri writeHtmlFile(String htmlString) {
		// The report always goes to temp/report.html under external storage, so each call
		// overwrites the previous report.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp";
		File directory = new File(path);
		if (!directory.exists()) {
			// The mkdirs result is not checked; if the directory is still missing, the
			// FileOutputStream below throws and the method returns null.
			directory.mkdirs();
		}
		String htmlPath = path+"/report.html";
		DebugLog.debug("QNoteMailContent", "HTML file : "+htmlPath);
		FileOutputStream reportFile = null;
		Uri uri = null;
		// On any exception uri stays null and the stack trace is only printed, so callers must
		// handle a null result.
		try {
			reportFile = new FileOutputStream(htmlPath);
			
	    	Writer outWriter = new OutputStreamWriter(reportFile, "UTF-8");
	    	// The closing span, p, div, body and html tags are added here rather than by the
	    	// caller; buildHtmlHeader leaves body and html open.
	    	htmlString += "</span></p></div></body></html>";
	    	outWriter.write(htmlString);
	    	outWriter.flush();
	    	outWriter.close();
	    	// only a report that was written whole is attached
	    	uri = Uri.parse("file://"+htmlPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the stream again keeps the file handle released when an exception
				// skipped outWriter.close.
				if (reportFile != null) reportFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return uri;
	}

	/**
	 * Builds a three-row table: note id and title, folder id and full folder path, and parent
	 * folder id and that parent's name; the title is inserted as given, without HTML escaping.
	 */
	private static String buildNoteDetailsTable(long noteId, long folderId, String title) {
    	String noteDetails = "";
    	noteDetails += "<TABLE CLASS=\"noteDetails\">\n";
    	noteDetails += "<TR><TH COLSPAN="+3+">Note Details</TH></TR>\n";
    	noteDetails += "<TR><TD>NoteId:</TD><TD>"+noteId+"</TD><TD>"+title+"</TD></TR>\n";
    	String folderPath = noteDatabase.getFolderPath(folderId);
    	noteDetails += "<TR><TD>FolderId:</TD><TD>"+folderId+"</TD><TD>"+folderPath+"</TD></TR>\n";
    	long pfolderId = noteDatabase.getFolderParentId(folderId);
    	folderPath = noteDatabase.getFolderName(pfolderId);
    	noteDetails += "<TR><TD>ParentId:</TD><TD>"+pfolderId+"</TD><TD>"+folderPath+"</TD></TR>\n";
    	noteDetails += "</TABLE><BR>\n";
    	return noteDetails;
    }
    
    
	/**
	 * Returns an empty string when the cursor has no rows, so the report then has no activity
	 * table.
	 */
	private static String buildActivityTable(Cursor activityCursor) {
    	Time time = new Time();
    	String returnString ="";
    	if (activityCursor.moveToFirst()) {
    		String activityTable = "";
    		activityTable += "<TABLE CLASS=\"activity\">\n";
    		activityTable += "<TR><TH COLSPAN="+4+">Activities</TH></TR>\n";
    		activityTable += "<TR><TH CLASS=\"datecol\">create date</TH><TH CLASS=\"datecol\">dueDate</TH><TH CLASS=\"datecol\">alarmTime</TH><TH>activity</TH></TR>\n";
        	// The loop runs from the first row until moveToNext reports no more rows.
        	boolean hasNext = true;
    		while (hasNext) {
    			// The status word (overdue, alarm, done or log) becomes the cell's CSS class,
    			// matching the colour rules in buildHtmlHeader.
    			activityTable +="<TR><TD CLASS=\"" + NoteStatus.getStatusText(appContext, activityCursor) + "\">";
    			// Each timestamp column holds milliseconds; Time.set loads the value and format
    			// renders the two date columns as year-month-day and the alarm column as
    			// hour:minute.
    			time.set(activityCursor.getLong(activityCursor.getColumnIndex("create_date")));
    			activityTable += time.format("%Y-%m-%d");
    			activityTable +="</TD><TD>";
    			time.set(activityCursor.getLong(activityCursor.getColumnIndex("due_date")));
    			activityTable += time.format("%Y-%m-%d");
    			activityTable +="</TD><TD>";
    			time.set(activityCursor.getLong(activityCursor.getColumnIndex("notification_date_time")));
    			activityTable += time.format("%H:%M");
    			activityTable +="</TD><TD>";
    			activityTable +=activityCursor.getString(activityCursor.getColumnIndex("comment"))+"</TD></TR>\n";
            	hasNext = activityCursor.moveToNext();
    		}
    		activityTable += "</TABLE>\n";
    		returnString = activityTable;
    	}
       	return returnString;
    }

	private static String buildHtmlHeader(String mailSubject) {
    	String emailHtml = "";
    	String charset = "UTF-8";
    	// The meta tag precedes the html element, the head carries the style rules for both tables
    	// and the status classes, and the body is left open for the caller.
    	emailHtml += "<meta http-equiv='Content-Type' content='text/html; charset="+charset+"'/><html>";
    	emailHtml += "<head><title> QrisNote: "+mailSubject+"</title>\n";
    	
    	emailHtml += "<style type=\"text/css\">\n";
    	emailHtml += "table.noteDetails { width : 300px ;}\n";
    	emailHtml += "table.noteDetails td, table.noteDetails th { border-bottom:1px solid lightgrey; font-size : 70%; background : #efe none; color : #630;}\n";
    	emailHtml += "table.activity { width:100%; font-size : 90%;}\n";
    	emailHtml += "table.activity td, table.activity th {border-bottom:1px solid lightgrey; background : #eee none;}\n";
    	emailHtml += ".datecol { width : 100px; }\n";
    	emailHtml += ".alarm { width: 100px; color : #228b22; }\n";
    	emailHtml += ".overdue { width: 100px; color : #8b2222; }\n";
    	emailHtml += ".done { width: 100px; color : #22228b; }\n";
    	emailHtml += ".log { width: 100px; color : #000000; }\n";
    	emailHtml += "</style></head><body>\n";
 		return emailHtml;
    }
    
	@SuppressWarnings("unchecked")
	private static void addImageFiles(ArrayList uris, Spanned s) {
		// Each image span is resolved to a file URI relative to the app's data directory and
		// appended in span order; s is cast to Spannable, so the text from HtmlConverter must be
		// spannable.
		TouchableImageSpan[] FileSpans = s.getSpans(0, s.length(), TouchableImageSpan.class);
		for (TouchableImageSpan fileSpan : FileSpans) {
			ImageFileUrl imageFileUrl = new ImageFileUrl((Spannable) s, fileSpan);
			Uri imageUri = imageFileUrl.getUri(DatabaseContext.getDataDirPath());
			uris.add(imageUri);
 		} 		
	}

}
