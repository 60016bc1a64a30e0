/*
 * Shows a list of to-do notes in a dialog titled from the PROMPT argument. Picking a note forwards
 * its id and title to the host activity's onNoteSelected() and closes the dialog. Dismiss reports
 * through onTodoListDismissed(), and Help opens a HelpDialogFragment. The list view is created in
 * onCreateView, then wired to the database and refreshed in onResume, which the lifecycle runs
 * afterwards.
 */
package com.syvetix.android.qnote.ui.dialog;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.OnNoteSelectListener;
import com.syvetix.android.qnote.ui.view.TodoListView;
import com.syvetix.android.qnote.util.DebugLog;

public class TodoListDialogFragment extends DialogFragment
implements OnClickListener, OnNoteSelectListener {
    /**
     * Assigned in onCreateView and used in onResume.
     */
    private TodoListView todoListView;
    
    public static TodoListDialogFragment newInstance(Bundle args) {
    	TodoListDialogFragment f = new TodoListDialogFragment();
        f.setArguments(args);
        return f;
    }
    
    @Override
    public void onNoteSelected(long noteId, String title) {
    	// Pass the selection on to the activity
    	((OnNoteSelectListener) this.getActivity()).onNoteSelected(noteId, title);
    	
    	dismiss();
    	
    }
                
    
    @Override 
    public void onClick(View v) {
    	// The dismiss path also needs the host to implement DialogCallbacks.
    	DialogCallbacks activity = (DialogCallbacks) this.getActivity();
    	switch(v.getId()) {
        
		case R.id.btn_dismiss:
    		Bundle bundle = getArguments();
    		bundle.putBoolean("CANCELED", true);
    		bundle.putString("TAG", this.getTag());
    		// RESULT is stored as a long here, so receivers must read it with getLong rather than
    		// getString.
    		bundle.putLong("RESULT", -1);
    		activity.onTodoListDismissed(bundle);
    		dismiss();
    		break;                
		case R.id.btn_help:
    		FragmentTransaction ft = getFragmentManager().beginTransaction();
    		Bundle b = new Bundle();
    		b.putString("MESSAGE",this.getResources().getString(R.string.help_todolist_fragment));
    		b.putString("PROMPT", this.getResources().getString(R.string.help_prompt_todolist_fragment));
    		HelpDialogFragment hpf = HelpDialogFragment.newInstance(b);
    		hpf.show(ft, "Help");
    		break;
        
		}
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		DebugLog.debug("ToDoListDialogFragment", "onCreate");
        super.onCreate(savedInstanceState);
		setCancelable(true);
		setStyle(STYLE_NORMAL,
				android.R.style.Theme_Holo_Light_Dialog);

		// Both branches only log; nothing is restored from saved state, and the list is filled
		// again in onResume.
		if ( savedInstanceState != null ) {
			DebugLog.debug("ToDoListDialogFragment", "onCreate found bundle");
		}
		else {
			DebugLog.debug("ToDoListDialogFragment", "onCreate found arguments");
		}
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		DebugLog.debug("ToDoListDialogFragment", "onCreateView");
		View view = inflater.inflate(R.layout.todo_list_dialogfragment, parent, false);
		getDialog().setTitle(getArguments().getString("PROMPT"));    // Set the title to input prompt
   		
   	
   		view.findViewById(R.id.btn_dismiss).setOnClickListener(this);
   		
   		view.findViewById(R.id.btn_help).setOnClickListener(this);
   		
   		todoListView = (TodoListView) view.findViewById(R.id.todo_list_view);   		
   		
		return view;
	}
    
	@Override
	public void onResume() {
		DebugLog.debug("ToDoListDialogFragment", "onResume");
		super.onResume();
		// Persistence and listener are set before updateList() runs, and this sequence repeats on
		// every resume, not only the first.
		todoListView.setPersistance(DbPersistence.getInstance());
		todoListView.setListener(this);
		// Update the list view
		todoListView.updateList();
		
		// Set the height of dialog to be windowheight - 300
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		DebugLog.debug("ToDoListDialogFragment", "HEIGHT in Pixels"+metrics.heightPixels);
		// Height is the display height in pixels minus 300; for example, 1920 gives 1620.
		todoListView.setHeight(metrics.heightPixels-300);			
	}
	
	

}
