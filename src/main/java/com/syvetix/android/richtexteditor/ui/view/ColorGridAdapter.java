/*
 * Holds a 20-slot color palette for a grid and keeps it in the private preferences file
 * "ColorDialogSettings" under the keys COLOR_BUTTON0 to COLOR_BUTTON19. reload() must run first,
 * because it opens the preferences, writes the defaults if needed and fills the list. getView and
 * getColorAt read that list. setColorAt changes only the in-memory copy until save() writes every
 * slot back under its index key.
 */
package com.syvetix.android.richtexteditor.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvetix.android.richtexteditor.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;

public class ColorGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList colors;
    private SharedPreferences prefs;
    private int capacity;

    public ColorGridAdapter(Context context) {
        this.context = context;
        // capacity sets how many COLOR_BUTTONn keys reload reads, and so the number of grid cells.
        capacity = 20;
        colors = new ArrayList(capacity);
    }

    /**
     * Writes the default palette into the given preferences.
     */
    private void setDefaultColors(final SharedPreferences prefs) {
        DebugLog.debug("ColorGridAdapter", "No Color Prefs setting up with default");
        SharedPreferences.Editor editor = prefs.edit();

        // The keys are written out of order, but together they cover indices 0 to 19, one each, so
        // every slot reload reads gets a stored default.
        editor.putInt("COLOR_BUTTON11", -14314240);
        editor.putInt("COLOR_BUTTON12", -11842741);
        editor.putInt("COLOR_BUTTON10", -14876526);
        editor.putInt("COLOR_BUTTON19", -16111360);

        editor.putInt("COLOR_BUTTON1", Color.RED);
        editor.putInt("COLOR_BUTTON0", Color.WHITE);
        editor.putInt("COLOR_BUTTON17", -13958911);

        editor.putInt("COLOR_BUTTON18", -16252884);
        editor.putInt("COLOR_BUTTON15", -15046656);
        editor.putInt("COLOR_BUTTON5", -3538944);

        editor.putInt("COLOR_BUTTON16", Color.BLACK);
        editor.putInt("COLOR_BUTTON4", -3947581);
        editor.putInt("COLOR_BUTTON13", -10158080);

        editor.putInt("COLOR_BUTTON3", -12517632);

        editor.putInt("COLOR_BUTTON14", -15531933);
        editor.putInt("COLOR_BUTTON2", -13434625);
        editor.putInt("COLOR_BUTTON9", -7208960);
        editor.putInt("COLOR_BUTTON8", -7895161);
        editor.putInt("COLOR_BUTTON7", -13448704);
        editor.putInt("COLOR_BUTTON6", -14090034);


        // commit() writes synchronously, so the defaults are stored before reload reads them back
        // on its next lines.
        editor.commit();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size-1, and the list is empty
     * until reload has run.
     */
    public Integer getColorAt(int position) {
        DebugLog.debug("ColorGridAdapter", "getItem position=" + position);
        return (Integer)colors.get(position);
    }

    public void reload() {
        prefs = context.getSharedPreferences("ColorDialogSettings", Context.MODE_PRIVATE);
        // The sentinel 123 is returned only when COLOR_BUTTON0 is absent, which triggers the
        // defaults. A stored color equal to 123 would also reset the whole palette.
        if (prefs.getInt("COLOR_BUTTON0", 123) == 123) {
            setDefaultColors(prefs);
        }
        // Clearing first keeps the list at exactly capacity entries when reload is called more
        // than once.
        colors.clear();
        for (int i = 0; i < capacity; i++) {
            // A slot with no stored value falls back to Color.GRAY.
            Integer color = prefs.getInt("COLOR_BUTTON" + i, Color.GRAY);
            DebugLog.debug("ColorGridAdapter", "Add COLOR_BUTTON" + i + "="+color);
            colors.add(i, color);
        }
    }

    /**
     * Replaces the entry in memory only, and the position must already exist. The change is lost
     * on the next reload unless save runs first.
     */
    public void setColorAt(int position, int color) {
        colors.set(position, color);
    }

    /**
     * prefs is assigned only in reload, so save needs reload to have run first. The counter i
     * follows iteration order, so list position n is stored under COLOR_BUTTONn.
     */
    public void save() {
        SharedPreferences.Editor editor = prefs.edit();
        int i = 0;
        Iterator j = colors.iterator();
        while(j.hasNext()) {
            Integer color = (Integer)j.next();
            editor.putInt("COLOR_BUTTON" + i, color);
            i++;
        }
        editor.commit();
    }
    @Override
    public int getCount() {
        DebugLog.debug("ColorGridAdapter", "getCount count="+colors.size());
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return getColorAt(position);
    }

    @Override
    public long getItemId(int position) {
        DebugLog.debug("ColorGridAdapter", "getItemId position=" + position);
        // The id is simply the position, so the item click listener gets the same number for both.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ColorSwatch swatch;

        DebugLog.debug("ColorGridAdapter", "getView position="+position);
        // Recycled views are cast to ColorSwatch, which holds because this adapter creates only
        // ColorSwatch cells.
        if (convertView == null) {
            swatch = new ColorSwatch(context);
        } else {
            swatch = (ColorSwatch)convertView;
        }
        swatch.setBackgroundColor((Integer)colors.get(position));
        swatch.setVisibility(View.VISIBLE);
        return swatch;
    }
}
