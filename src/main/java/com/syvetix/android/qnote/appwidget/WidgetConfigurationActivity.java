/*
 * Lets the user choose what a newly placed widget shows: a folder picked from the embedded folder
 * list, or the fixed ids -1 and -2 saved under the btn_selfav and button_trash labels. A choice
 * saves prefs through WidgetManager, loads the widget and returns RESULT_OK with the widget id;
 * any other exit leaves RESULT_CANCELED. The chosen folder id survives re-creation through the
 * FOLDER_ID state entry.
 */
package com.syvetix.android.qnote.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.OnFolderSelectListener;
import com.syvetix.android.qnote.ui.activity.NoteActionListener;
import com.syvetix.android.qnote.ui.fragment.FolderListFragment;

public class WidgetConfigurationActivity extends Activity 
	implements  OnClickListener, NoteActionListener,OnFolderSelectListener {
    private DbPersistence database;
	private TextView folderNameView;
	private ImageButton upButton;
	private String folderName;
	FolderListFragment shortcutList;
	private int appWidgetId;
	/**
	 * 0 is the main folder id, used until a folder is picked.
	 */
	private long folderId=0;

	/**
	 * Calls load right after saving so the widget shows the new prefs before finish. The result
	 * intent carries appWidgetId because the host needs it to keep the widget.
	 */
	private void saveWidgetSelection(String name,long selectedFolderId){
        WidgetManager.saveWidgetPrefs(this, appWidgetId, name, selectedFolderId,0L);
        // it is the responsibility of the configuration activity to update the app widget
        WidgetManager.getInstance().getOrCreateWidget(this, appWidgetId).load();
        Intent resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultIntent);
	}
    /**
     * These listener callbacks are empty; this screen reacts only to folder selection and button
     * clicks.
     */
    @Override
    public void onDeleteNote(long id) {
    }

	@Override
	public void onRenameFolder(long id) {
	}

	@Override
	public void onFolderSelected(long id,String name) {
		folderId=id;
		// folderName, which btn_select later saves, comes from the database, except that id 0 gets
		// the label_main_folder string instead.
		folderName=database.getFolderName(folderId);
		if (id == 0) {
			folderName = getResources().getString(R.string.label_main_folder);
		}
		folderNameView.setText(name);
	}

	@Override
	public void onRenameNote(long id) { 
	}

	@Override
	public void onMoveNote(long id) { 
	}

    @Override
    public void onMoveFolder(long id) {
    }

    @Override
    public void onRestoreNote(long id) {
    }

    @Override
    public void onDeleteNoteForever(long id) {
    }

    @Override
	  public void onClick(View v) {
          int id=v.getId();
          // Dismiss finishes without saving, so the RESULT_CANCELED from onCreate stands and the
          // host drops the widget.
          if(id== R.id.btn_dismiss){
			  finish();
		  }
          else if(id== R.id.btn_select){
			  saveWidgetSelection(folderName,folderId);
			  finish();
		  }
		  else  if(id== R.id.btn_selfav){
			  saveWidgetSelection(getResources().getString(R.string.btn_selfav),-1L);
			  finish();
		  }
		  else if(id== R.id.btn_seltrash){
			  saveWidgetSelection(getResources().getString(R.string.button_trash),-2L);
			  finish();
		  }
	  }

	  @Override
    protected void onCreate(Bundle savedInstanceState) {        
	        super.onCreate(savedInstanceState);

	        // Set the result to CANCELED.  This will cause the widget host to cancel
	        // out of the widget placement if they press the back button.
	        setResult(RESULT_CANCELED);
	        // Find the widget id from the intent.
	        Intent intent = getIntent();
	        // Only a launch with the configure action continues; any other launch finishes at once
	        // with RESULT_CANCELED.
	        if (!AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent.getAction())) {
	            finish();
	        } else {
		        Bundle extras = intent.getExtras();
		        if (extras != null) {
		            // A missing extra yields INVALID_APPWIDGET_ID; if there are no extras at all,
		            // appWidgetId keeps its field default of 0.
		            appWidgetId = extras.getInt(
		                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		        }
	    
				folderId = 0;
				folderName=this.getResources().getString(R.string.label_main_folder);
				setContentView(R.layout.folder_shortcut_picker);
				findViewById(R.id.btn_dismiss).setOnClickListener(this);
				findViewById(R.id.btn_select).setOnClickListener(this);
				findViewById(R.id.btn_selfav).setOnClickListener(this);
				findViewById(R.id.btn_seltrash).setOnClickListener(this);

				// Adds the fragment only once; a re-created screen takes over the restored one as
				// its only listener.
				shortcutList = (FolderListFragment) getFragmentManager().findFragmentById(R.id.shortcut_list);
				if(shortcutList==null){
					shortcutList = new FolderListFragment();
		        	getFragmentManager().beginTransaction()
		        	.add(R.id.shortcut_list, shortcutList).commit();
				}
				shortcutList.clearListeners();
            	shortcutList.addListener(this);
		        folderNameView=(TextView) findViewById(R.id.folder_name);
				upButton=(ImageButton) findViewById(R.id.button_up_folder);
		        upButton.setOnClickListener(new WidgetConfigClickListener(this));

				database =DbPersistence.getInstance();
				// A re-created screen shows the folder that was picked before.
				if (savedInstanceState != null) {
					long id = savedInstanceState.getLong("FOLDER_ID");
					// Only positive ids are resolved with getFolderPath. An id of 0 falls back to
					// the main folder label set just above.
					onFolderSelected(id, id > 0 ? database.getFolderPath(id) : folderName);
				}
	        }
	    } 

	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        // Only the id is saved; onCreate rebuilds the name from it.
	        outState.putLong("FOLDER_ID", folderId);
	    }

        @Override
        protected void onResume() {
            final DisplayMetrics display = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(display);
            View list=findViewById(R.id.shortcut_list);
            // The minimum height is the screen height minus 300 pixels; for example, a
            // 1920-pixel-high display gives 1620.
            list.setMinimumHeight(display.heightPixels-300);

            super.onResume();
        }
}
