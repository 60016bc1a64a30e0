package com.syvetix.android.qnote.database;

/**
 * Simple object to hold information about a folder 
 *
 */
public class FolderInfo {
	
	/**
	 * Id 0 with parent 0 stands for the Main folder, which has no row in the folders table.
	 */
	public long id;
	public long parentId;
	public String name;
	
	/**
	 * Creates the main folder
	 */
	public FolderInfo() {
		this.id = 0;
		this.parentId = 0;
		this.name = "Main";
	}
	
	public FolderInfo(long id,
			long parentId,
			String name)
	{
		this.id = id;
		this.parentId = parentId;
		this.name = name;
	}
	
	public String getName()	{
		return name;
	}
	
	public long getId()		{
		return id;
	}
	
	public long getParentId()	{
		return parentId;
	}
}
