/*
 * Displays one note, or a web page reached from a note, in a WebView under a header that holds the
 * title, date, folder and a pin button. loadNote reads notes from DbPersistence and loads their
 * HTML under the data directory URL. NoteViewerWebViewClient handles links and pushes the previous
 * URL on noteStack, so goBack can pop it and reopen it through loadData. The fields pinned and
 * mode describe what is shown: the note's pin value and mode, or pinned 3 and mode 1 for a web
 * page; they drive the pin button and the options menu. State survives recreation through the
 * retained instance and through the NOTE_VIEWER bundle that onSaveInstanceState writes and
 * restoreState reads.
 */
package com.syvetix.android.qnote.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.app.LicenseFlags;
import com.syvetix.android.qnote.database.DatabaseContext;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.database.FolderInfo;
import com.syvetix.android.qnote.database.IdStore;
import com.syvetix.android.qnote.database.NoteRecord;
import com.syvetix.android.qnote.ui.OnItemSelectListener;
import com.syvetix.android.qnote.ui.OnNoteSelectListener;
import com.syvetix.android.qnote.ui.activity.EditOnShareActivity;
import com.syvetix.android.qnote.ui.activity.HomeActivity;
import com.syvetix.android.qnote.ui.view.ActivitiesView;
import com.syvetix.android.qnote.util.DebugLog;
import com.syvetix.android.qnote.util.NoteStack;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class NoteViewerFragment extends Fragment implements GestureOverlayView.OnGesturePerformedListener,
 	View.OnClickListener, SearchView.OnQueryTextListener, OnNoteSelectListener {

	private static final String TAG = "NoteViewerFragment";

	private static NoteViewerFragment instance = null;
	/**
	 * Kept from onCreateOptionsMenu so updateMenuItems can change items later; while it is null,
	 * updateMenuItems does nothing.
	 */
	private Menu optionsMenu;
	
	private static final String[] noteColumns = {"_id", "title",
        "created", "folder_id", "pinned",
        "note", "deleted", "mode"};
	
	/**
	 * Set in onCreateView and cast to IdStore to select notes in the host list.
	 */
	Activity activity;
	/*	To store pinned status for toggle functionality
	 * 	0 NO Pin
	 * 	1 Pinned
	 * 	3 URL bookmark
	*/
	private int pinned;
	private FolderInfo folder;
	/**
	 * Id of the note shown, or -1 after a web page loads; package-private so
	 * NoteViewerWebViewClient can read and set it.
	 */
	long noteId;
	private DbPersistence noteStore;
	
	TextView titleView;
	private TextView dateView;
	private TextView folderView;
	WebView webView;
	private ImageButton pinButton;
	private FrameLayout activitiesPanel;
	private ImageButton activitiesButton;
	private ActivitiesView activitiesView;
	/**
	 * Package-private so NoteViewerChromeClient can show, advance and hide it.
	 */
	ProgressBar progressBar;
	
	/**
	 * URLs of previously shown content, with the newest on top; created once in onCreate and kept
	 * while the retained instance lives.
	 */
	NoteStack noteStack;
	private String searchQuery = null;
	/**
	 * 1 marks read-only content, which hides the edit menu item.
	 */
	private long mode = 0L;
	private GestureLibrary gestureLibrary;
	
	/**
	 * A URL restored from saved state; the next setContentId call loads it once and then clears
	 * it.
	 */
	private String loadedUrl = null;
	
	public static NoteViewerFragment getInstance() {
		if (instance == null) {
			DebugLog.debug(TAG,  "newInstance");
			instance = new NoteViewerFragment();
		}
		return instance;
	}

	/**
	 * The type comes only from the URL's file extension: a path ending in .html gives text/html,
	 * and a URL without an extension gives no type.
	 */
	public static String getMimeType(String url) {
    	String type = null;
    	String extension = MimeTypeMap.getFileExtensionFromUrl(url);
    	if (extension != null) {
    		type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    	}
    	return type;
    }

    /**
     * Persists the pinned field, which onClick sets before calling, then redraws the star and asks
     * the host to refresh its lists.
     */
    private void updatePinState(final int newState) {
    	
		// The new pin state is written to the database first, so the refreshed lists show it.
		noteStore.updateNotePinned(noteId, pinned);

		updatePinIcon();
		
		((IdStore) activity).refreshNotes();
    }
	
    /**
     * noteId is set only when the note exists; for a missing note the call returns false and the
     * viewer keeps the note, header and page that it shows.
     */
    boolean loadNote(final long noteId) {
    	boolean noteFound = false;
		NoteRecord note = noteStore.getNote(noteId);
    	// The data directory base URL lets relative links and images inside the note resolve
    	// against stored files.
    	String baseUrl = DatabaseContext.getDataDirUri();
    	DebugLog.debug(TAG, "loadNoteData id=" + noteId + " With BaseUrl:  " +  baseUrl);
		if (note != null) {
			noteFound = true;
			this.noteId = noteId;
			this.folder = noteStore.getFolder(note.getFolderId());
			String content = note.getNote();
			String hash = "qnote://note?id=" + noteId;
			webView.loadDataWithBaseURL(baseUrl, content, "text/html", "utf-8", hash);
			titleView.setText(note.getTitle());
			dateView.setText(note.getCreated().format("%Y-%m-%d"));
			folderView.setText(folder.getName());

			pinned = (int) note.getPinned();
			this.mode = note.getMode();
			updateMenuItems();
			updatePinIcon();
			DebugLog.debug(TAG, "loadNoteData for noteId:" + noteId);
		}
		// Runs even when the note is missing, and then uses the previous note's id, because noteId
		// was not changed.
		updateActivitiesPanel();
		return noteFound;
    }

	private Long loadData(final String url) {
		
		Long noteId = -1L;
		DebugLog.debug(TAG, "loadData: url=" + url);
   		
  		if (url.startsWith("qnote://")) {
  			final int idx = url.indexOf('=');
  			if (idx > -1) {
  				String subUrl = url.substring(idx+1);
  				noteId = Long.valueOf(subUrl);
  				loadNote(noteId);
  			}
  		} else {
  			loadWebUrl(url);
  		}
  		return noteId;
	}

  	// Loads a web URL to view (not a note). 
  	final void loadWebUrl(final String url) {
  		DebugLog.debug(TAG, "loadUrlData url=" + url);
		// -1 detaches the viewer from any note; pinned 3 makes the pin button save this page
		// through the share editor instead of toggling a star.
		noteId = -1;
 		webView.loadUrl(url);
 		Time currentTime = new Time();
		dateView.setText(currentTime.format("%Y-%m-%d"));

		// Web pages are treated as read-only bookmarks
		pinned = 3;
		this.mode = 1L;
		showWebHeader();
		updateMenuItems();
  	}
  	
  	/**
  	 * Turns the pin button into a save-page button and replaces the folder name with a web-source
  	 * label.
  	 */
  	private void showWebHeader() {
  		Resources res = activity.getResources();
  		Drawable pinDrawable = res.getDrawable(R.drawable.location_web_site);
		pinButton.setImageDrawable(pinDrawable);
		pinButton.setContentDescription(res.getString(R.string.label_editonshare));
		folderView.setText(R.string.label_web_source);
		dateView.setText("");
  	}

  	/**
  	 * Any positive pinned value shows the lit star; the button is re-enabled and its description
  	 * reset from the web-page form.
  	 */
  	private void updatePinIcon() {
  		Resources res = activity.getResources();
  	    Drawable pinDrawable;
		if (pinned > 0) {
			pinDrawable = res.getDrawable(R.drawable.btn_star_on_pressed);
		} else {
			pinDrawable = res.getDrawable(R.drawable.btn_star_off_normal);
		}
		pinButton.setImageDrawable(pinDrawable);
		pinButton.setContentDescription(res.getString(R.string.label_favourites));
		pinButton.setEnabled(true);
  	}
	/**
	 * The activities view is built for each new panel, that is for each view of this fragment, and
	 * reused while the panel stays; registering it sends its long presses to this fragment's context
	 * menu.
	 */
	private void updateActivitiesPanel() {
		if (activitiesView == null || activitiesView.getParent() != activitiesPanel) {
			activitiesView = new ActivitiesView(getActivity());
			activitiesView.setPersistance(noteStore);
			activitiesView.setListener(((OnItemSelectListener) getActivity()));
			registerForContextMenu(activitiesView);
			
			activitiesPanel.removeAllViews();
			activitiesPanel.addView(activitiesView);
		}
    	// The button and the panel are shown or hidden together, depending on whether the current
    	// noteId has activities.
    	if (activitiesView.hasActivities(noteId)) {
    		activitiesButton.setVisibility(View.VISIBLE);
    		activitiesPanel.setVisibility(View.VISIBLE);
    	} else {
    		activitiesPanel.setVisibility(View.GONE);
    		activitiesButton.setVisibility(View.GONE);
    	}
	}

	private void updateMenuItems() {
		// In view states 0 and 3, or before the options menu exists, nothing is changed; state 3
		// inflates the trash menu, which has its own items.
		if (HomeActivity.viewState==3 || HomeActivity.viewState==0 || optionsMenu == null) return;
		
		MenuItem menuEdit = optionsMenu.findItem(R.id.action_edit);	

		// read-only content cannot be edited
		if (mode == 1L) {
			if (menuEdit != null) menuEdit.setVisible(false);
		} else {
			if (menuEdit != null) menuEdit.setVisible(true);
		}
		// A rejected license disables the item for adding an activity.
		if (LicenseFlags.licenseRejected) {
			MenuItem menuActivityPresent = optionsMenu.findItem(R.id.menu_add_activity);
			if (menuActivityPresent != null) menuActivityPresent.setEnabled(false);
		}
	}

	/**
	 * Reads the NOTE_VIEWER bundle written by onSaveInstanceState: the shown note id, the loaded
	 * URL that setContentId later loads in place of a note, and the search query. The stack is
	 * rebuilt by pushing the saved entries in array order.
	 */
	public void restoreState(Bundle savedState) {
		DebugLog.debug(TAG, "onRestoreInstanceState:");
		if (savedState != null) {
			Bundle bundle = savedState.getBundle("NOTE_VIEWER");
			if (bundle != null) {
				setNoteId(bundle.getLong("SHOW_NOTE_ID"));
				setLoadedUrl(bundle.getString("LOADED_URL"));
				setSearchQuery(bundle.getString("SEARCH_QUERY"));
				
				noteStack.clear();
				// retreive note stack
				if (bundle.containsKey("NOTE_STACK")) {
					DebugLog.debug(TAG, "onRestoreInstanceState: found bundle with NOTE_STACK");
					String[] noteIdArray = bundle.getStringArray("NOTE_STACK");
					for (int i=0; i<noteIdArray.length; i++) {
						noteStack.push(noteIdArray[i]);
						DebugLog.debug(TAG, "onRestoreInstanceState noteId:" + noteIdArray[i]);	
					}
				}
			} else {
				DebugLog.debug(TAG, "onRestoreInstanceState: no bundle for tag: NOTE_VIEWER");
			}
		} else {
			DebugLog.debug(TAG, "onRestoreInstanceState: no saved state.");
		}
	}

	/**
	 * A pending loadedUrl takes precedence over noteId and is used only once; the result is true
	 * only when a note was found, so loading that URL returns false.
	 */
	public boolean setContentId(final long noteId) {
		boolean fileExists=false;
		// very first call for note id -1 will be ignored
		if (loadedUrl != null) {
			DebugLog.debug(TAG, "setContentId: load web url with " + loadedUrl);
			loadData(loadedUrl);
			loadedUrl = null;
		} else if (noteId >= 0) {
			DebugLog.debug(TAG, "setContentId: load note with id " + noteId);
			noteStack.clear();
			fileExists = loadNote(noteId);
		} 
		return fileExists;
	}
	
	public void setNoteId(long noteId) {
		this.noteId = noteId;
	}

	@Override
	public void onNoteSelected(final long id, final String title) {
		DebugLog.debug(TAG, "onNoteSelected: new note for loading noteid=" + id + " title=" + title);
		// Selecting the note already shown neither reloads it nor clears its back history. noteId
		// changes only when the note is found, so it is always the note shown.
		if (id != noteId) {
			noteStack.clear();
	 		setContentId(id);
		}
	}
	
	public void setSearchQuery(final String query) {
		searchQuery = query;	
	}
	
	public boolean goBack() {
		// When the stack is empty it is cleared and false is returned.
		boolean hasNotes = noteStack.hasNotes();
		if (hasNotes) {
			// Note this is a URL
			String goBackUrl = noteStack.pop();
			DebugLog.debug(TAG, "canGoBack: Back to URL:" + goBackUrl);
			// A popped entry is a URL: a qnote URL reloads a note, which the list selects as the
			// link did, so next and previous step from it; any other URL loads a page.
			((IdStore) activity).select(loadData(goBackUrl));
		} else {
			noteStack.clear();
		}
		return hasNotes;
	}
	
	public void clearWebView() {
		webView.clearView();
	}

	public void setLoadedUrl(String url) {
		DebugLog.debug(TAG, "setLoadedUrl: url=" + url);
		loadedUrl = url;
	}

	public String getSearchQuery() {
		return searchQuery;
	}
	
	public WebView getWebView() {
		return webView;
	}

	public String[] getNoteStackArray() {
		DebugLog.debug(TAG, "getNoteStackArray: get NOTE_STACK " + noteStack.toString());
		String[] noteIdArray = noteStack.toNoteIdArray();
		return noteIdArray;
	}

	public void refreshActivities() {
		updateActivitiesPanel();
	}

	public long getNoteId() {
		return noteId;
	}

	
	/////////////////////////// Fragment events ////////////////////////////////////
	@Override
    public void onAttach(Activity activity) {
    	DebugLog.debug(TAG, "onAttach; activity is: " + activity); 
        super.onAttach(activity);
    }
	
	@Override
    public void onClick(View view) {

        // Pin values 0 and 1 flip and are saved. For 3, the page's URL goes to EditOnShareActivity
        // both as EXTRA_TEXT and inside an EXTRA_DATA bundle; it is started on the host activity
        // with request code 1, so the host receives the result.
        if (view.getId() == pinButton.getId()) {
			// toggle pinned state and toggle button icon for pinned or not
			switch (pinned) {
				case 0:
					pinned = 1;
					updatePinState(pinned);
					break;
				case 1:
					pinned = 0;
					updatePinState(pinned);
					break;
				case 3:
					String urlToSave = webView.getUrl();
					Intent intent = new Intent(getActivity(), EditOnShareActivity.class);
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/html");
					Bundle extras = new Bundle();
					extras.putString("EXTRA_DATA", urlToSave);
					// folder is the folder of the last note loaded; before any, the main folder.
					extras.putLong("FOLDER_ID", folder != null ? folder.getId() : 0);
					intent.putExtra("EXTRA_DATA",  extras);
					intent.putExtra(Intent.EXTRA_TEXT, urlToSave);
					
					getActivity().startActivityForResult(intent, 1);
					break;
				default:
					// Any other value is reset to 0 in memory only.
					pinned = 0;
			}
		} else if (view.getId() ==activitiesButton.getId() ) {
			// The activities button only toggles the panel's visibility.
			if (activitiesPanel.getVisibility() == View.GONE) {
				activitiesPanel.setVisibility(View.VISIBLE);
			} else {
				activitiesPanel.setVisibility(View.GONE);
			}
		}
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		DebugLog.debug(TAG, "onContextItemSelected");
		AdapterView.AdapterContextMenuInfo info;
		try {
			info =  (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			DebugLog.errorWithException(TAG,  "bad menuInfo",  e);
			return false;
		}

		int itemId = item.getItemId();
		boolean result = true;
		// Only deleting an activity is handled here; info.id is the row id from the activities
		// view's menu info, and the panel is refreshed afterwards.
		if (itemId == R.id.context_act_delete) {
			noteStore.deleteActivity(info.id);
			updateActivitiesPanel();
		} else result = super.onContextItemSelected(item);
		return result;
	}

	@Override
    public void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.debug(TAG, "onCreate:");
		// setRetainInstance keeps this object and its fields across configuration changes, so the
		// null check creates noteStack only once; restoreState then overwrites noteId, loadedUrl
		// and searchQuery from the saved bundle.
		setHasOptionsMenu(true);
		if (noteStack == null) noteStack = new NoteStack();
		setRetainInstance(true);
		restoreState(savedInstanceState);
    }
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		DebugLog.debug(TAG, "onCreateContextMenu");
		MenuInflater inflater = getActivity().getMenuInflater();
		// The only view registered for context menus here is activitiesView, so it always gets the
		// activity list menu.
		inflater.inflate(R.menu.activity_list_context_menu, menu);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	 DebugLog.debug(TAG, "onCreateOptionsMenu");
    	 // Clearing drops items from an earlier inflation before the menu for the current view
    	 // state is inflated.
    	 menu.clear();
    	 super.onCreateOptionsMenu(menu, inflater);
    	 
    	 // Special menu for the trashcan
    	 final int menuResId = (HomeActivity.viewState == 3 ? R.menu.note_trashview_options_menu : 
    		 R.menu.noteview_options_menu );
    	 inflater.inflate(menuResId, menu);

    	 // store menu for later update
    	 optionsMenu = menu;
    	 
    	 // Applies the read-only and license state to the freshly inflated items.
    	 updateMenuItems();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DebugLog.debug(TAG, "onCreateView:");

    	View view = inflater.inflate(R.layout.note_viewer, container, false);
        view.setDrawingCacheEnabled(true);
        progressBar = (ProgressBar) view.findViewById(R.id.load_progess);

    	titleView =  (TextView) view.findViewById(R.id.note_title);
    	dateView =  (TextView) view.findViewById(R.id.create_datetime);
    	folderView =  (TextView) view.findViewById(R.id.folder_name);
    	activitiesButton =  (ImageButton) view.findViewById(R.id.button_activities);
    	activitiesButton.setOnClickListener(this);
    	pinButton =  (ImageButton) view.findViewById(R.id.button_pinned);
        pinButton.setOnClickListener(this);
        activitiesPanel = (FrameLayout) view.findViewById(R.id.note_activities);
        webView = (WebView) view.findViewById(R.id.notewebview);
        // Content access, network loads and images are allowed, so linked pages and remote images
        // in notes display.
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // The chrome client drives the progress bar and title, and the WebViewClient decides what
        // each clicked link does.
        webView.setWebChromeClient(new NoteViewerChromeClient(this));
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new NoteViewerWebViewClient(this));
 
        // activity and noteStore are set only here, so loadNote, updatePinIcon and the menus need
        // the view to exist first.
        activity = getActivity();
        noteStore = DbPersistence.getInstance(activity);

        // "next" and "previous" strokes drawn over the note step through the list.
        gestureLibrary = GestureLibraries.fromRawResource(activity, R.raw.gestures);
        // If the raw gesture file fails to load, a toast reports it.
        if (!gestureLibrary.load()) {
        	Toast.makeText(activity, R.string.toast_no_gestures, Toast.LENGTH_SHORT).show();
        }
        ((GestureOverlayView) view.findViewById(R.id.notewebviewcontainer)).addOnGesturePerformedListener(this);

        return view;
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
        for (Prediction prediction : predictions) {
            // Each prediction scoring above 20 is acted on in turn; getNextNoteId asks the host
            // for the neighbouring id in its list.
            if (prediction.score > 20.0) {
                long newNoteId = -1;
                if (prediction.name.equals("next")) {
                	// "next" steps to the next note in the host's list (action 1), "previous" to the
                	// previous one (action 2).
                	newNoteId = ((IdStore) activity).getNextNoteId(1);
                } else if (prediction.name.equals("previous")) {
                	newNoteId = ((IdStore) activity).getNextNoteId(2);
                }
                Toast.makeText(getActivity(), prediction.name, Toast.LENGTH_SHORT).show();
           		noteStack.clear(); // so back button will work
           		// The viewer loads the note itself, then tells the host to select the same id in
           		// the list.
           		loadNote(newNoteId);
           		((IdStore) activity).select(newNoteId);
            }
        }
    }

	@Override
	public boolean onQueryTextChange(final String newText) {
		return true;
	}
	
	@Override
	public boolean onQueryTextSubmit(final String query) {
		
		// Highlights every match in the page. setFindIsUp is looked up by reflection among
		// WebView's declared methods and, when found, called with true to show the find bar;
		// findAll then runs again.
		searchQuery = query;
		Resources res = getResources();
		String message = res.getString(R.string.toast_searchinnote_message) + query + "...";
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		// Perform search and ask to display the results:
		webView.findAll(query);
	    try {
	        // show the find results through the hidden setFindIsUp method
	        for (Method mx : WebView.class.getDeclaredMethods()) {
	            if (mx.getName().equals("setFindIsUp")) {
	                mx.setAccessible(true);
	                mx.invoke(webView, true);
	                break;
	            }        	
	        }
	    } catch (Exception e) {
	    	// A failure in the reflective call is printed and ignored, and the search still runs.
	    	e.printStackTrace();
	    }
	    webView.findAll(query);
		return true;
	}

	@Override
    public void onSaveInstanceState(final Bundle outState) {
    	DebugLog.debug(TAG, "onSaveInstanceState:");
    	Bundle bundle = new Bundle();
    	
    	// LOADED_URL stores the WebView's current URL; restoreState puts it in loadedUrl, and
    	// setContentId reloads it through loadData, where a qnote URL reopens its note and any
    	// other URL loads as a page.
    	bundle.putStringArray("NOTE_STACK", getNoteStackArray());
    	bundle.putString("LOADED_URL", webView.getUrl());
    	bundle.putString("SEARCH_QUERY", searchQuery);
    	bundle.putLong("SHOW_NOTE_ID", noteId);
    	
    	outState.putBundle("NOTE_VIEWER", bundle);

        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
    	DebugLog.debug(TAG, "onViewCreated: " + savedInstanceState);
		super.onViewCreated(view, savedInstanceState);
     }
}
