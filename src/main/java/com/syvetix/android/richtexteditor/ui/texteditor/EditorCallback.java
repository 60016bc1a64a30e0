package com.syvetix.android.richtexteditor.ui.texteditor;

import android.os.Bundle;

/**
 * What the editor needs from its host: a new note to link to, whether it is enabled, and pickers
 * for an attachment and for a note to link the selection to; the link picker's result comes back
 * through onLinkResult.
 */
public interface EditorCallback {
    
    public long createNote(long folderId, String title);
    
    public boolean isEnabled();
    
    public void onLinkResult(Bundle result);
    
    public void selectAttachment(String source, int start, int end);

    public void selectLinkTarget(String title, int start, int end);
    
}
