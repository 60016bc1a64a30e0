/*
 * Holds one note row as loaded by DbPersistence.getNote, and serves the note text as a stream of
 * bytes through the InputStream methods. The text is turned into bytes on the first read with the
 * platform's default charset and kept until setNote replaces it, which also goes back to the
 * start. reset and close also go back to the start, so the text can be read again. Time values are
 * built from millisecond numbers.
 */
package com.syvetix.android.qnote.database;

import android.text.format.Time;

import java.io.InputStream;

public class NoteRecord extends InputStream {

	private String note;
	private String title;
	private Time created;
	private Time modified;
	private Time closed;
	private Time deleted;
	private long pinned;
	private long folderId;
	private long id;
	private long mode;
	private long curPos;
	private Object stream;
	/**
	 * Index of the next byte to return, from 0 up to the length of the cached bytes.
	 */
	private int readPos;
	private byte[] bytes;
	
	public NoteRecord(long id)	{
		this.id = id;
	}
	
	public String getNote(){
		// A missing text reads as an empty string, so a stream over it ends at once.
		if (note==null){
			note = "";
		}
		return note;
	}
	public void setCreated(long milliseconds )	{
		Time t = new Time();
		t.set(milliseconds);
		this.created = t;	
	}
	
	public void setNote(String s){
		note = s;
		bytes = null;
		readPos = 0;// reset text reading point
	}
	
	public String getTitle(){
		return title;
	}
	public void setCurPos(long curPos) {
		this.curPos = curPos;
		
	}
	public void setTitle(String title){
		this.title =title;
	}
	
	public Time getCreated(){
		return created;
	}

	public void setMode(long mode)
	{
		this.mode = mode;
	}
	
	@Override
	public void close()
	{
		// Closing only goes back to the start; the record can still be read afterwards.
		stream = null;
		reset();
	}
	
	/** The note text as bytes, encoded once for each text and not again for each read. */
	private byte[] noteBytes() {
		if (bytes == null) {
			bytes = getNote().getBytes();
		}
		return bytes;
	}

	@Override
	public int read()
	{
		byte[] a = noteBytes();
		// The & 0xff turns a signed byte into 0–255, so a 0xFF byte returns 255 and only the end
		// of the text returns -1.
		return readPos < a.length ? a[readPos++] & 0xff : -1;
	}
	
	@Override
	public int read(byte[] b)
	{
		
		int size = b.length;
		int pos = 0;
		byte[] a = noteBytes();
		for (pos=0;(pos<size && readPos+pos<a.length);pos++){
			b[pos] = a[readPos+pos];
		}
		readPos+=pos;
		
		// For example, 5 bytes read into a 4-byte buffer return 4, then 1, then -1. An empty
		// buffer returns 0.
		return (pos == 0 && size > 0) ? -1 : pos;
	}
	@Override
	public synchronized void reset(){
		// Goes back to the start whatever mark was set; the cached bytes are kept.
		readPos = 0;
	}
	public long getCurPos() {
		return curPos;
		
	}
	public void setModified(long milliseconds)
	{
		Time t = new Time();
		t.set(milliseconds);
		modified = t;
	}
	
	
	public long getMode()
	{
		return mode;
	}

	public void setFolderId(long folderId) {
		this.folderId = folderId;
	}
	
	public long getFolderId() {
		return this.folderId;
	}
	
	public void setPinned(long pinned) {
		this.pinned = pinned;
	}
	
	public long getPinned() {
		return this.pinned;
	}

	public void setClosed(long l) {
		closed = new Time();
		closed.set(l);
	}
	
	public void setDeleted(long l)	{
		deleted = new Time();
		deleted.set(l);
	}
	
}
