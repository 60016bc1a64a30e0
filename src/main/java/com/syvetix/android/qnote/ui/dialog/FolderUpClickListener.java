package com.syvetix.android.qnote.ui.dialog;

import android.view.View;

// Local folder address up button click listener

class FolderUpClickListener implements View.OnClickListener
{
	private final MoveFolderDialogFragment owner;
	
	FolderUpClickListener(MoveFolderDialogFragment owner)
	{
		this.owner = owner;
	}
	

	/**
	 * Moves the owner's list to the parent folder, so onCreateView must have set folderListView
	 * first.
	 */
	@Override
	public void onClick(View view)
	{
		// Go up one directory.
		
        owner.folderListView.moveUp();
    }
}
