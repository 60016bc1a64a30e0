package com.syvetix.android.richtexteditor.ui.texteditor;

import android.os.Bundle;

/**
 * Hooks the editor calls on its host. Span changes pass the style name and the old and new cursor.
 */
public interface EditorCallback {
    
    public long getOffset(long id, String html);
    
    public boolean isEnabled();
    
    public void restoreState(Bundle state);
    
    public void removeSpan(String spanType, int oldCursor, int cursor);

    public void applySpan(String spanType, int oldCursor, int cursor);
    
}
