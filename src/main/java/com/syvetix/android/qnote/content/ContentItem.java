/*
 * Describes one binary attachment of a note (image, document or video), built from an img element
 * either as a reference to already stored content or as new content. For new content the
 * constructor derives the file name, extension, type and a dated store directory. ContentStore
 * uses these to copy the file under the data directory and record it. The link count tracks how
 * many note references share the item.
 */
package com.syvetix.android.qnote.content;

import android.util.Log;

import com.syvetix.android.qnote.database.DatabaseContext;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;

public class ContentItem {
	public static long noContentId = -1;
	/**
	 * Read once per instance; the full-path getters prepend it to relative values with no
	 * separator inserted.
	 */
	private String storeRoot = DatabaseContext.getDataDirPath();
	private static final String[] imageExtensions = {"jpg","png","jpeg","gif","svg","tiff"};
	private static final String[] documentExtensions = {"doc","docx","pdf","xls","xlsx"};
	private static final String[] videoExtensions = {"mpg","avi","mpeg","mpg4","mp4"};
	private String contentType                      ; // IMAGE, DOCUMENT, VIDEO 
	private String source                           ;	// relative URL or local SDcard source path		
	private URL    url                              ; // remote source URL 
	private String fileName                         ; // extracted filename
	private String extension                        ; // extension to aid content type 
	private long   fileSize                         ; // file size of local content item
	private String checksum                         ; // checksum used for detecting duplicates
	private String relativePath                     ; // path to data_dir 		
	private String directory                        ; // path within ./images after data_dir
	long   contentId                      ; // unique content id within QNOTE
	private long   linkCount                        ; // number of times content is declared in various notes 
	
	public ContentItem() {
		// An item starts with one link, the reference that created it.
		this.contentId = ContentItem.noContentId;
		this.extension = null;
		this.linkCount = 1;
		
	}
	/**
	 * Constructor ContentItem
	 * Define new content item based on html tag information
	 * 
	 * @param e
	 */
	public ContentItem(Element e) {	
		
		this();
		
		// A positive id means the element already refers to stored content, so source, path and
		// type stay null.
		long extractedContentId = parseContentId(e);
		
		if (extractedContentId > 0) { // valid content 
			this.contentId = extractedContentId;
			
		} else {
		
		    // A resolved source containing "://" is treated as remote: it is decoded, then parsed
		    // into url. Otherwise the raw src is kept and url stays null, which ContentStore reads
		    // as a local file path.
		    this.source = e.absUrl("src");
		    
		    
		    if (this.source.contains("://")){
		    	try { 
		            this.source = URLDecoder.decode(this.source,"UTF-8");
		    		this.url = new URL(this.source);
		        } catch (MalformedURLException e1) {
		    		e1.printStackTrace();
		    	} catch (UnsupportedEncodingException ue) {
		    		ue.printStackTrace();
		    	}
		    } else {
		    	this.source = e.attr("src");
		    }
		    Log.d("ContentItem", "constructor: source=" + source);
		    
		    
		    int extStart = this.source.lastIndexOf("/");
		    this.fileName = this.source.substring(extStart+1);
		    extStart = this.fileName.lastIndexOf(".");
	        this.extension = this.fileName.substring(extStart+1);
			
			// An unmatched extension leaves contentType null, which addContentItem rejects.
			this.detectContentType(); 		
			
			// Stored under images/yyyy/MM/dd for today's date, so a source added on different days
			// gets different paths.
			Date now = new Date();			
			String yearFormat = new SimpleDateFormat("yyyy").format(now);
			String monthFormat = new SimpleDateFormat("MM").format(now);
			String dayFormat = new SimpleDateFormat("dd").format(now);
			this.directory = "images" + File.separatorChar + yearFormat + File.separatorChar + monthFormat + File.separatorChar + dayFormat;
			this.relativePath = directory + File.separatorChar + this.fileName;	
			
			Log.d("ContentItem", "constructor: contentId=" + this.contentId + " FileName=" + fileName + " Ext=" + extension);
				
		}
	}

	/**
	 * Finds a name value with a colon after its first character and skips ten characters, the
	 * length of the "contentid:" prefix ContentStore writes; "contentid:42" yields 42, and no
	 * match yields noContentId.
	 */
	private long parseContentId(Element e) {
		long result = ContentItem.noContentId;
		Iterable<Attribute> attrs = e.attributes();

		for (Attribute att : attrs) if (att.getKey().equalsIgnoreCase("name")) {
			if (att.getValue().indexOf(":")>0) {
				result = Long.valueOf(att.getValue().substring(10));
			}
		}
		
		return result;
	}
	
	private boolean matchesExtension(String[] extensions) {
		boolean found = false;
		
		// Case-insensitive; a null extension matches nothing.
		for (String nextExtension : extensions) if (nextExtension.equalsIgnoreCase(this.extension)) {
			found = true;
			break;
		}
		
		return found;	
	}
	
	private boolean detectContentType() {
		
		boolean result = true;
		
		// Image, document and video lists are checked in that order; when none matches, the type
		// is left as it was and false is returned.
		if (matchesExtension(ContentItem.imageExtensions)) {
			this.contentType = "IMAGE";
		} else if (matchesExtension(ContentItem.documentExtensions)) {
			this.contentType =  "DOCUMENT";
		} else if (matchesExtension(ContentItem.videoExtensions)) {
			this.contentType = "VIDEO";
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * count may be negative: ContentStore subtracts a link's count here and deletes the item once
	 * the total is no longer positive.
	 */
	public long addLinkCount(int count) {
		this.linkCount += count;
		return this.linkCount;
	}
	public URL getUrl() {
		return url;
	}
		
	public void setContentId(long contentId) {
		this.contentId = contentId;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public String getExtension() {
		return this.extension;
	}
	
	public void setLinkCount(long linkCount) {
		this.linkCount = linkCount;
	}
	
	public void setRelativePath(String relPath) {
		this.relativePath = relPath;
		// "images/x/a.png" gives directory "images/x"; no separator, or one only at index 0, makes
		// directory the separator alone.
		int lastSep = relPath.lastIndexOf(File.separatorChar);
		if (lastSep > 0) {
			this.directory = relPath.substring(0, lastSep);
		} else {
			this.directory = String.valueOf(File.separatorChar);
		}
	}
	
	public String getSource() {
		return this.source;
	}
	
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public String getRelativePath() {
		return this.relativePath;
	}
	
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	public String getFullPath() {
		return this.storeRoot + this.relativePath;
	}
	public void setExtension(String extension) {
		this.extension = extension;
	}
	
	public long getContentId() {
		return this.contentId;
	}
	
	
	
	public String getFullDirectory() {
		return this.storeRoot + this.getDirectory();
	}
	
	/**
	 * Same value as getFullPath, since getLocalPath returns relativePath.
	 */
	public String getFullFilePath() {
		return this.storeRoot + this.getLocalPath();
	}
	public String getDirectory() {
		return this.directory;
	}
	
	public String getLocalPath() {
		return this.relativePath;
	}
	
	public long getLinkCount() {
		return this.linkCount;
	}
	
	public String getContentType() {
		return this.contentType;
	}

	public String getChecksum() {
		return this.checksum;
	}
	
	public long getFileSize() {
		return this.fileSize;
	}
	
	@Override
	public String toString() {	
		
		String result = "ContentId=" + this.contentId + "\n";
		result += "ContentType=" + this.contentType + "\n";
		result += "ContentSource=" + this.source + "\n";
		result += "ContentLocation=" + this.fileName + "\n";
		result += "ContentFileSize=" + this.fileSize + "\n";
		result += "ContentLinkCount=" + this.linkCount + "\n";
		return result;
	}

}
