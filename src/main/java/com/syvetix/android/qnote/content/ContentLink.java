/*
 * Holds one note-to-content reference and how many times that note embeds the content;
 * ContentStore compares the stored count with a fresh count to adjust the content item's total.
 */
package com.syvetix.android.qnote.content;

public class ContentLink {
	private long linkId;
	private long noteId     ; // unique note id
	private long contentId  ; // unique content id 
	private long count = 0; // number of times content is declared in a note 
	
	public ContentLink(long noteId, long contentId) {
		this.noteId = noteId;
		this.contentId = contentId;
	}
	
	public int updateCount(int newCount) {
		 // Returns new minus old, e.g. stored 1 and new 3 gives 2, which ContentStore adds to the
		 // item's link count.
		 int diff = (int) (newCount - count);
		 this.count = newCount;
		 return diff;		
	}
	
	public long getNoteId() {
		return noteId;
	}
	
	public void setLinkId(long linkId) {
		this.linkId = linkId;
	}
	
	public long getContentId() {
		return contentId;
	}
	
	
	
	public long addCount(int count) {
		this.count += count;
		return this.count;
	}
	
	public void setCount(long count) {
		this.count = count;
	}
	
	public long getLinkId() {
		return linkId;
	}
	
	
	public long getCount() {
		return count;
	}
	
	public long incrementCount() {
		this.count++;
		return this.count;
	}
}
