package com.syvetix.android.richtexteditor.ui.texteditor.popup;

/**
 * Choices from the style popup. which is Typeface.BOLD or Typeface.ITALIC.
 */
public interface TextStylePopupListener {
    public void onClose();
    public void onFontSizeSelected(int size);
    public void onFontTypeSelected(String type);
    public void setStyleToggle(int which, boolean ison);
    public void onUnderlineChanged(boolean checked);
}
