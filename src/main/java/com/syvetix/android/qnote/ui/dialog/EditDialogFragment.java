package com.syvetix.android.qnote.ui.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syvetix.android.qnote.R;

/** 
 * Display edit comment dialog.  The user can change the comment then 
 * click on done to save the comment in the database.
 * 
 * The calling activity needs to pass a bundle of parameters, the 
 * dialog code will re-extract those parameters using getArguments.
 */
public class EditDialogFragment extends DialogFragment implements View.OnClickListener {
	
	private Button doneButton;
	private CheckBox dueDateCheckBox;
	private CheckBox alarmCheckBox;
	private CheckBox vibrateCheckBox;
	private CalendarView dueDatePicker;
	private TimePicker alarmTimePicker;
	private EditText commentInput;
	private boolean isDone = false;

	public static EditDialogFragment newInstance(Bundle bundle) {
		EditDialogFragment f = new EditDialogFragment();
		f.setArguments(bundle);
		return f;
	}
	
	/**
	 * Results are written into the arguments bundle itself. DUE_DATE and ALARM_TIME are removed
	 * first, so an unchecked box drops the pre-populated value instead of passing it back. Save,
	 * dismiss and done all report through onActivityEdited, and the host tells them apart by RESULT
	 * and CANCELED.
	 */
	private void saveResult(Bundle bundle)
	{
	    DialogCallbacks activity = (DialogCallbacks) getActivity();	
	    TextView comment = (TextView) getView().findViewById(R.id.inputtext);


	    bundle.remove("DUE_DATE");
	    bundle.remove("ALARM_TIME");
	    
	    bundle.putString("COMMENT", comment.getText().toString());
	    
	    bundle.putString("TAG", getTag());
	    
	    if (dueDateCheckBox.isChecked() )
	    {
	    	bundle.putLong("DUE_DATE", dueDatePicker.getDate());
	    }
	
	    if (alarmCheckBox.isChecked())
	    {
        	// The alarm takes its date from the calendar and its hour and minute from the time
        	// picker. For example, a due date on 10 March with the picker at 14:30 gives 10 March
        	// 14:30 local time.
        	Time t = new Time();
        	
        	t.set(dueDatePicker.getDate());
        	
        	t.hour = alarmTimePicker.getCurrentHour();
        	t.minute = alarmTimePicker.getCurrentMinute();
        	
	    	bundle.putLong("ALARM_TIME", t.toMillis(true));
	    	bundle.putBoolean("VIBRATE", vibrateCheckBox.isChecked());
	    }
	   	

	    activity.onActivityEdited(bundle);
	    
	    dismiss();
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();

		if (id == R.id.btn_save) {
			
			// Return the user selection
			
			Bundle bundle = getArguments();


			// RESULT codes are 0 for save, 1 for dismiss and 2 for done.
			bundle.putBoolean("CANCELED", false);
			bundle.putInt("RESULT",0);
		    saveResult(bundle);
			
		} else if (id == R.id.btn_dismiss) {
			
			// User canceled the request
			
			Bundle bundle = getArguments();


			// Dismiss still goes through saveResult, so the comment and dates are reported even
			// when CANCELED is true.
			bundle.putBoolean("CANCELED", true);
			bundle.putInt("RESULT",1);
		    
			saveResult(bundle);
			
		} else if ( id == R.id.select_duedate) {
	    	
			dueDatePicker.setVisibility(dueDateCheckBox.isChecked() ?
	    			View.VISIBLE : View.GONE);
			
			// Hiding the due date has to remove the associated alarm time as well.
			
			if (! dueDateCheckBox.isChecked())
			{
				// The alarm is unchecked before the visibility lines below run, so the alarm,
				// vibrate and time picker all hide together with the due date.
				alarmCheckBox.setChecked(false);
				vibrateCheckBox.setChecked(false);
			}

			alarmCheckBox.setVisibility(dueDateCheckBox.isChecked() ?
					View.VISIBLE : View.GONE);

			vibrateCheckBox.setVisibility(alarmCheckBox.isChecked() ?
					View.VISIBLE : View.GONE);

			
			alarmTimePicker.setVisibility(alarmCheckBox.isChecked() ?
		    			View.VISIBLE : View.GONE);

	 	} else if (id == R.id.set_alarm) {
	    	alarmTimePicker.setVisibility(alarmCheckBox.isChecked() ?
	    			View.VISIBLE : View.GONE);
	    	vibrateCheckBox.setVisibility(alarmCheckBox.isChecked() ?
	    			View.VISIBLE : View.GONE);
			
			
		} else if (id == R.id.button_done) {
			
			// Return the user selection
			
			Bundle bundle = getArguments();
			
		    
		    // Capture the date + time done and save it in the database.
		    // If the user clicks "un-done" then just clear the done date.
		    
		    if (isDone)
		    {
		    	// isDone was set from an existing done date, so this click undoes it, and 0 clears
		    	// the done date.
		    	bundle.putLong("DONE_DATE",0);
		    }
		    else
		    {
		    	bundle.putLong("DONE_DATE", System.currentTimeMillis());
		    }

			bundle.putBoolean("CANCELED", false);
			bundle.putInt("RESULT",2);
		    saveResult(bundle);
			
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Put a cancellable dialog looking style on a dialog fragment.
    	
		setCancelable(true);
		
		// Back press closes the dialog without calling onActivityEdited, unlike btn_dismiss.
		setStyle(DialogFragment.STYLE_NORMAL, 
				android.R.style.Theme_Holo_Light_Dialog);

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.activity_edit_dialog, container, false);
	    
    	getDialog().setTitle(getArguments().getString("PROMPT"));	    
    	
	    doneButton = (Button) v.findViewById(R.id.button_done);
	    
   	
	    
   	 	dueDateCheckBox = (CheckBox) v.findViewById(R.id.select_duedate);
   	    dueDateCheckBox.setOnClickListener(this);
   	 	alarmCheckBox = (CheckBox) v.findViewById(R.id.set_alarm);
	    alarmCheckBox.setOnClickListener(this);
   	 	vibrateCheckBox = (CheckBox) v.findViewById(R.id.set_vibrate);
	    
	    vibrateCheckBox.setOnClickListener(this);
   	    
	    dueDatePicker = (CalendarView) v.findViewById(R.id.due_date);
	    alarmTimePicker = (TimePicker) v.findViewById(R.id.alarm_time);

   	    
	    
	    doneButton.setOnClickListener(this);
   		v.findViewById(R.id.btn_dismiss).setOnClickListener(this);
   		v.findViewById(R.id.btn_save).setOnClickListener(this);


   		// Fetch various attributes of a comment and pre-populate
   		// the corresponding widgets
   		
   		commentInput = (EditText) v.findViewById(R.id.inputtext);
   		
   		// ACTION must be present. Any value other than EDIT leaves the widgets at their layout
   		// defaults.
   		if (getArguments().getString("ACTION").equals("EDIT"))
    	{
		    commentInput.setText(getArguments().getString("COMMENT"));

	    	long dueDateMs = getArguments().getLong("DUE_DATE", 0);
	    	long doneDateMs = getArguments().getLong("DONE_DATE", 0);
	    	long alarmTimeMs = getArguments().getLong("ALARM_TIME", 0);
	    	long alarmType = getArguments().getLong("ALARM_TYPE", 0);
	    	
	    	
			// Done and alarm state are only restored when there is a due date; an alarm stored
			// without a due date is not shown.
			if (dueDateMs > 0)
			{
				if (doneDateMs == 0)
				{
					// Not done yet: offer the "done" option.
		   			doneButton.setVisibility(View.VISIBLE);
				}

				// Already done: offer to undo it.
				
				if (doneDateMs > 0)
				{
		   			doneButton.setVisibility(View.VISIBLE);
		   			
		   			doneButton.setText("Un-done");
		   			
		   			isDone = true;
				}

				
				
				
				dueDatePicker.setDate(dueDateMs);
				dueDatePicker.setVisibility(View.VISIBLE);
				dueDateCheckBox.setChecked(true);

				alarmCheckBox.setVisibility(View.VISIBLE);
					
				if (alarmTimeMs > 0)
				{
					alarmCheckBox.setChecked(true);

					alarmCheckBox.setVisibility(View.VISIBLE);
					vibrateCheckBox.setVisibility(View.VISIBLE);
					alarmTimePicker.setVisibility(View.VISIBLE);
					
					Time t = new Time();
					
					// Time.set converts to local time before the hour and minute are taken.
					t.set(alarmTimeMs);
					
					alarmTimePicker.setCurrentHour(t.hour);
					alarmTimePicker.setCurrentMinute(t.minute);
					
					// An ALARM_TYPE above zero means vibrate.
					vibrateCheckBox.setChecked(alarmType > 0);
				}
				
			}
	    
   					
    	}
	    
	    return v;
	}
	

}
