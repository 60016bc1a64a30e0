/*
 * Keeps a note's embedded images in step with a shared on-disk content store and its records,
 * reached through one DbPersistence. validateNoteContent parses note HTML, counts references to
 * already stored content, drops or adjusts links and item link counts, then copies new local or
 * downloaded images into the store and rewrites their img tags to point at the stored copy. An
 * item's link count is the sum of its links' counts across notes; when it reaches zero the file
 * and record are deleted. deleteNoteContent applies the same removal to every content id a deleted
 * note references.
 */
package com.syvetix.android.qnote.content;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.syvetix.android.qnote.database.DatabaseContext;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.database.NoteRecord;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ContentStore {

	private static ContentStore instance = null;
	ArrayList contentItems = null;
	private DbPersistence noteStore = null;
	
	public static ContentStore getInstance() {
		return instance;
	}
	
	/**
	 * Creates the shared instance only on the first call; later calls ignore their argument and
	 * return the first instance, and getInstance returns null until this has run.
	 */
	public static ContentStore initInstance(DbPersistence noteStore) {
		if (ContentStore.instance == null) {
			ContentStore.instance = new ContentStore(noteStore);
		}
		return instance;
	}
	
	public ContentStore(DbPersistence noteStore) {
		this.noteStore = noteStore;
		this.contentItems = new ArrayList();
	}
	
	private Elements getTagList(Document doc, String tagName) {
		
		Elements tags = doc.getElementsByTag(tagName);
		
	    Log.d("ContentStore", "getTagList: Found " + tags.size() + " tag for tag " + tagName);
		
		return tags;
	}
	
	/**
	 * removeContentLink
	 * 
	 * MUST TEST RIGOROUSLY
	 * 
	 * @param link
	 */
	private void removeContentLink(ContentLink link) {

		ContentItem existingItem = noteStore.getContentItem(link.getContentId());
		if (existingItem != null) {
			
			noteStore.unlinkContent(link);
			// The link's count is subtracted from the item's total: a total of 3 and a link count
			// of 2 leave 1, so only the count is updated; reaching zero or below deletes the
			// stored file, if present, and the item record.
			long linksLeft = existingItem.addLinkCount((int) - link.getCount());
			
			if (linksLeft > 0) { 
				noteStore.updateContentLinkCount(existingItem);
			} else {
				Log.d("ContentStore", "removeContentLink: delete file and contentitem id=" + existingItem.getContentId());
				File removeFile = new File(existingItem.getFullPath());
				if (removeFile.exists()) {
					removeFile.delete();
				}	
				noteStore.deleteContentItem(existingItem.getContentId());			
			}
		}		
	}
	
	/**
	 * addContentItem(ContentItem item)
	 * 
	 * @param item
	 * @param linkCount
	 * @return true if the content was stored or linked
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	private boolean addContentItem(ContentItem item, int linkCount) throws IOException, URISyntaxException {
		
		boolean added = false;
		
		// Three outcomes: content already stored (positive id) gains linkCount references and
		// counts as added; an item with no recognised type is rejected; anything else is new and
		// is copied into the store.
		if ((item.getContentId() > 0) || (item.getContentType() == null)) {
			
			if (item.getContentType() == null) {
				Log.d("ContentStore", "addContentItem: Content has invalid content_type");
			} else {
				Log.d("ContentStore", "addContentItem: Content is in store id=" + item.getContentId());
				item.addLinkCount(linkCount);
				noteStore.updateContentLinkCount(item);
				added = true;
			}			
			
		} else { // NEW content
			
			long total = 0;
			Log.d("ContentStore", "addContentItem: no valid content_id with valid content_type " + item.getContentType()
					+ " NEW content");
		
			
	        InputStream input = null;
	        AndroidHttpClient client = null;
			
			// A null url means the constructor saw no scheme, so source is read as a local file
			// path that must exist.
			if (item.getUrl() == null) {
				Log.d("ContentStore", "addContentItem: local content");
				String filePath = item.getSource();
								
				File file = new File(filePath);
				if (!file.exists()) {
					Log.e("ContentStore","File " + filePath + " not found on local system.");
					return false;
				} else {				
					input = new FileInputStream(filePath);
				}			
			} else {
				Log.d("ContentStore", "addContentItem: WEB content");
				URL url = item.getUrl();
				// Rebuilding from the URL's parts lets the multi-argument URI constructor quote
				// characters that the earlier decoding restored, such as spaces, so HttpGet
				// accepts the result.
				URI uri = new URI(url.getProtocol(), null, url.getHost(), url.getPort(), url.getPath(), url.getQuery(), null);
				client = AndroidHttpClient.newInstance("Android");
		        HttpGet getRequest = new HttpGet(uri);
				HttpResponse response;
				try {
					response = client.execute(getRequest);
				} catch (IOException e) {
					// The finally block below is not yet in force here, so the client must be
					// closed before rethrowing.
					client.close();
					throw e;
				}
				int statuscode = response.getStatusLine().getStatusCode();
				// Statuses other than 200 return before the finally block, so the client is closed
				// inline and nothing is written to disk.
				if (statuscode != HttpStatus.SC_OK) {
		            Log.w("ImageDownloader", "Error " + statuscode + " while retrieving bitmap from " + uri);
		            // a picture that is not served is not stored, as a missing local file
		            client.close();
		            return false;
		        }
		        HttpEntity getResponseEntity = response.getEntity();
		        input = getResponseEntity.getContent();
			}
			
	        
			
			// FULL DIRECTORY IN ContentStore
			String storeDirectory = item.getFullDirectory();
			
			File   storeDir       = new File(storeDirectory);
	        
	        // Creates the dated directory chain under the data directory before the output file is
	        // opened in it.
	        if (!storeDir.exists()){
	        	storeDir.mkdirs();
	        	Log.d("ContentStore", "addContentItem: create directory " + storeDirectory);
	        }
		    
		    if (input != null) {
		    	
	    		OutputStream output = null;
	    		Log.d("ContentStore", "addContentItem: Copy source to contentstore");
	    		try {
	    			
	    			MessageDigest md = null;
	    			final String filePath = item.getFullFilePath();
	    			try {
	    				md = MessageDigest.getInstance("MD5");
	    			} catch (NoSuchAlgorithmException e) {
	    				Log.d("ContentStore", "getMD5EncryptedString: Exception while encrypting to md5");
	    				e.printStackTrace();
	    			}
	    			
	    			
	    			String checksum = "";
	    			
	    			Log.d("ContentStore", "Store Content in:" + filePath);
	    			output = new BufferedOutputStream(new FileOutputStream(filePath));
	    			
	    			
	    			byte[] data = new byte[1024];
	    			long count;
	    						
	    			// Copies in 1 KB chunks and feeds the same bytes to the digest, so the
	    			// checksum matches the stored file; read returns -1 at end of stream, ending
	    			// the loop.
	    			while ((count = input.read(data)) > 0) {
						output.write(data, 0, (int) count);
						total += count;
						if (md != null) {
			    			md.update(data, 0, (int) count);
			    		}
					}
	    			
	    			// The digest read as a positive BigInteger and printed in base 16; leading
	    			// zero digits are not padded.
	    			checksum = new BigInteger(1, md.digest()).toString(16);	
	    			
	    			item.setFileSize(total);
	    			item.setChecksum(checksum);
	    			item.setLinkCount(linkCount);
	    			
	    			// put in contentstore
	    			if (total > 0) {
		    			noteStore.insertContentItem(item);
		    			added = true;
						
	    			} else {
	    				// remove file ond disk (0-size problems
	    				File removeFile = new File(filePath);
	    				removeFile.delete();
	    			}
	    					
	    		} finally {	    			
	    			// Streams and client are closed whether copying succeeds or throws; output is
	    			// flushed before close so buffered bytes reach the file.
	    			if (input != null) {
	    				input.close();
	    			}
	    			if (client != null) {
	    		        client.close();
	    			}
	    			if (output != null) {
	    				output.flush();
	    				output.close();
	    			}
	    		}
		    } else {
		    	// Reached only when the web entity yields no stream; the item is then reported as
		    	// added with nothing copied.
		    	added = true;
		    }
		}
		
		Log.d("ContentStore", "addContentItem: Content in store id=" + item.getContentId());
		return added;
	}
		
	
	
	/**
	 * Copy local or remote image and/or store information in ContentStore.
	 * In addition:
	 * - Convert source path to local path on SDCARD
	 * - Add id= attribute for existing content
	 * - store content_id info in
	 * 
	 * @param img
	 * @return the reference to content, if label exists and not bound to filepath
	 * @throws IOException
	 * @throws URISyntaxException
	 */	
	private ContentItem storeImageElement(Element img) throws IOException, URISyntaxException {
		
		// addContent parses the element and passes it to the persistence lookup before
		// addContentItem decides whether to copy.
		ContentItem binaryContent = addContent(img);
		
		if (addContentItem (binaryContent, 1)) {
			
			long contentId = binaryContent.getContentId();
			// On success the tag points at the stored relative path and carries "contentid:<id>"
			// in name and id, e.g. "contentid:42"; parseContentId reads that back as 42 on the
			// next save, so the image then counts as existing content.
			img.attr("src", binaryContent.getRelativePath());
			img.attr("name", "contentid:"+Long.valueOf(contentId).toString());
			img.attr("id", "contentid:"+Long.valueOf(contentId).toString());
		} else {
			// A rejected image yields null, and addNoteImage then creates no link.
			binaryContent = null;
		}
			
		return binaryContent;
	}
		   
    /**
     * Content Store API
     * 
     * @param noteId
     * @param imgElement
     * @return
     * @throws IOException
     * @throws URISyntaxException
     */
    public ContentItem addNoteImage(long noteId, Element imgElement) throws IOException, URISyntaxException {
    	
    	ContentItem content = storeImageElement(imgElement);    	  	
    	if (content != null) {
    		// One new reference from this note; updateContentLink adds it to an existing link or
    		// creates one with count 1.
    		updateContentLink(noteId, content.getContentId(), 1);
    	}
    	return content;
    }
    
    public ContentItem addContent(Element imgElement) {
    	ContentItem      content = new ContentItem(imgElement);
    	return noteStore.findContentItem(content);
    }
    
    public String validateNoteContent(long noteId, String noteContent) { 
    	
    	// this will be the return object
    	String result;
    	ContentLink link;
    	ArrayList  newImages = new ArrayList();
    	ArrayList  linkList;
    	
    	Log.d("ContentStore", "validateNoteContent: noteId=" + noteId);
    
    	Document doc = Jsoup.parse(noteContent);
    	Elements imgElements = getTagList(doc, "img");
    	
    	HashMap contentIds = new HashMap();    	
    
        // PROCESS ALL IMAGES       	

    	// STAGE1: process all images and put in hashmap
        Log.d("ContentStore", "validateNoteContent: STAGE1 check all images");
    	
    	// Counts how often each stored id appears, e.g. the same image twice gives id to 2; map
    	// keys are boxed Long values, cast back in STAGE3. Elements without an id are the same
    	// objects as in doc, so STAGE4's rewrites show in the returned HTML.
    	for (Element img : imgElements) {
    		ContentItem binaryContent = new ContentItem(img);
    		
    		if (binaryContent.getContentId() > 0) {
    			Log.d("ContentStore", "validateNoteContent: valid contentId=" + binaryContent.getContentId());
    			Integer count = 1;
    			if (contentIds.containsKey(binaryContent.getContentId())) {
    				count = (Integer) contentIds.get(binaryContent.getContentId());
    				count++;
    				Log.d("ContentStore", "validateNoteContent: found before count=" + count);
    			} 
    			contentIds.put(binaryContent.getContentId(), count);
    		} else {
    			Log.d("ContentStore", "validateNoteContent: NEW content_source=" + binaryContent.getSource());
    			newImages.add(img);
    		}   
    	}

    	Log.d("ContentStore", "validateNoteContent: STAGE2 get all contentlinks");
    	// STAGE2: remove all invalid content_links
    	linkList = noteStore.getContentLinks(noteId);   
    	
    	if (linkList != null) {
    		for (Object o : linkList) {
        		link = (ContentLink) o;
        		if (!contentIds.containsKey(link.getContentId())){
        			// no longer in keylist and should be removed   
        			Log.d("ContentStore", "validateNoteContent: ");
        			removeContentLink(link);    			
        		}
        	}
    	}
    	
    	Log.d("ContentStore", "validateNoteContent: STAGE3 update contentlinks for valid content");
    	// STAGE3: update valid content links 
    	for (Object key : contentIds.keySet()) {
    		int keyCount;
    		long contentId = ((Long) key).longValue();
    		// get content link for this note
    		link = new ContentLink(noteId, contentId);
    		// The boolean result is ignored; whatever count the link holds after this call is what
    		// updateCount treats as the old count.
    		noteStore.hasContentLink(link);

    		// Example: stored count 1 and now 3 occurrences gives a difference of 2, added to the
    		// item's total below; an unchanged count gives 0 and skips every update.
    		keyCount = link.updateCount(((Integer) contentIds.get(key)).intValue());
    		Log.d("ContentStore", "validateNoteContent: count_diff=" + keyCount);
    		
    		// adjust linkstore and contentstore
    		if (keyCount != 0) {
    			if (link.getCount() == 0) {
    				Log.d("ContentStore", "validateNoteContent: delete content-link id=" + link.getLinkId());
    				noteStore.unlinkContent(link);
    			} else {
    				Log.d("ContentStore", "validateNoteContent: update content-link id=" + link.getLinkId());
    				noteStore.updateContentLink(link);    			
    			}
    			
    			ContentItem existingItem = noteStore.getContentItem(contentId);
    			// The difference may be negative; when the item's total drops to zero or below,
    			// its file and record are deleted.
    			if (existingItem.addLinkCount(keyCount) > 0) {
    				Log.d("ContentStore", "validateNoteContent: update content-item linkcount id=" + existingItem.getContentId());
    				noteStore.updateContentItem(existingItem);
    			} else {
    				Log.d("ContentStore", "validateNoteContent: delete content-item and files id=" + existingItem.getContentId());
    				File file = new File(existingItem.getFullPath());
    				file.delete();
    				noteStore.deleteContentItem(existingItem.getContentId());
    			}
    		}    		 		
    	}
    	
    	Log.d("ContentStore", "validateNoteContent: STAGE4 add new found content");
    	// STAGE 4: add new found content
    	for (Object o : newImages) {
    		Element e = (Element) o;
    		// Each new image is stored on its own; a failed download or copy is logged and skipped
    		// so the rest of the note is still processed.
    		try {
				ContentItem newContent = addNoteImage(noteId, e);
				Log.d("ContentStore", "validateNoteContent: add new content =" + newContent);
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (URISyntaxException u) {
				u.printStackTrace();
			}
    	}
    	
    	// Written as parsed: indenting would add whitespace that reads back as spaces.
    	doc.outputSettings().prettyPrint(false);
    	// Serialises the whole parsed document, including img attributes rewritten in STAGE4.
    	result = doc.toString();
    	
    	// GENERATED FULL HTML CONTENT TO SAVE TO NOTE    	
    	return result;
    }

    /**
     * WHEN A NOTE IS DELETED IT REMOVES ALL LINKS TO CONTENT STORED
     * 
     * NOTE: should be RIGOROUSLY tested 
     * 
     * @param noteId
     */
    public void deleteNoteContent(long noteId) {

    	ContentLink link;
    	Log.d("ContentStore", "deleteNoteContentFromStore: noteId=" + noteId);
    	// Only positive note ids are looked up; any other id is just logged.
    	if (noteId > 0) {
        	
    		NoteRecord note = noteStore.getNote(noteId);
    		if (note != null) {
    			
    			Document doc = Jsoup.parse(note.getNote());
    			Elements imgElements = getTagList(doc, "img");
    			
    			// STAGE1 put ids of linked content in hashmap for checking and counting
    			HashMap contentIds = new HashMap(); 

    	    	for (Element img : imgElements) {
    	    		// Setting the base URI to the data directory lets absUrl resolve stored
    	    		// relative paths; only the id matters here, since elements without a positive
    	    		// content id are skipped.
    	    		img.setBaseUri(DatabaseContext.getDataDirUri());
    	    		ContentItem binaryContent = new ContentItem(img);
    	    		
    	    		if (binaryContent.getContentId() > 0) {
    	    			Integer count = 1;
    	    			if (contentIds.containsKey(binaryContent.getContentId())) {
    	    				count = (Integer) contentIds.get(binaryContent.getContentId());
    	    				count++;
    	    			} 
    	    			contentIds.put(binaryContent.getContentId(), count);
    	    		}     
    	    	}
    	    	
    	    	
    			// STAGE2: process all links in  list of linked content
    	    	for (Object key : contentIds.keySet()) {
    	    		
    	    		long contentId = ((Long) key).longValue();
    	    		// get content link for this note
    	    		link = new ContentLink(noteId, contentId);
    	    		// Each distinct id is removed once, using the count held on the link rather
    	    		// than the occurrence count gathered above.
    	    		noteStore.hasContentLink(link);

    	    		// remove link and set correct counters on item
    	    		this.removeContentLink(link);
    	    	}
    		} else {
    			Log.d("ContentStore", "deleteNoteContentFromStore: Note not found in NoteStore");
    		}
    	}
    }
    
    public void updateContentLink(long noteId, long contentId, int count) {
    	// Adds count to this note's link for the content, or creates and saves a new link with
    	// that count when none exists yet.
    	ContentLink link = noteStore.findContentLink(noteId, contentId);
    	
    	if (link == null) {
    		link = new ContentLink(noteId, contentId);
    		link.setCount(count);
    		noteStore.saveContentLink(link);
    	} else {
    		link.addCount(count);
    		noteStore.updateContentLink(link);
    	}
    }
}
