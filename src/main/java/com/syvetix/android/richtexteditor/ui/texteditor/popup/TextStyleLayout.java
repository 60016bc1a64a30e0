/*
 * Builds the style popup's controls from textstyle_popup: bold, italic and underline toggles plus
 * font size and font type lists. Each control gets a small listener class that reads the control
 * and calls the one TextStylePopupListener held here. setPopupListener must run before any control
 * is used, because those listeners use the listener field directly. setChecked lets a caller show
 * the styles of the current selection.
 */
package com.syvetix.android.richtexteditor.ui.texteditor.popup;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.syvetix.android.richtexteditor.richtexteditor.R;

public class TextStyleLayout extends LinearLayout {

	private Context context;
	TextStylePopupListener listener;

	ToggleButton underlineToggle;
	ToggleButton boldToggle;
	ToggleButton italicToggle;

	public TextStyleLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
		initFontLists();
	}

	protected void initViews() {

		// Inflating into this adds the layout as children, so the findViewById calls after it can
		// find the toggles.
		inflate(context, R.layout.textstyle_popup, this);
		boldToggle = (ToggleButton) findViewById(R.id.BoldToggle);
		italicToggle = (ToggleButton) findViewById(R.id.ItalicsToggle);
		underlineToggle = (ToggleButton) findViewById(R.id.UnderlineToggle);

		boldToggle.setOnClickListener(new BoldClickListener(this));
		italicToggle.setOnClickListener(new ItalicClickListener(this));
		underlineToggle.setOnClickListener(new UnderlineClickListener(this));
	}

	/**
	 * Setting the checked state in code does not fire the click listeners, so syncing the toggles
	 * sends nothing back to the listener.
	 */
	public void setChecked(boolean bold, boolean italic, boolean underline) {
		boldToggle.setChecked(bold);
		underlineToggle.setChecked(underline);
		italicToggle.setChecked(italic);
	}

	/**
	 * The lists come from the views inflated in initViews, so it must run first, as the
	 * constructor does.
	 */
	protected void initFontLists() {

		((ListView) findViewById(R.id.list_font_size))
				.setOnItemClickListener(new FontSizeItemClickListener(this));
		((ListView) findViewById(R.id.list_font_type))
				.setOnItemClickListener(new FontTypeItemClickListener(this));

	}

	public void setPopupListener(TextStylePopupListener listener) {
		this.listener = listener;
	}

}
