/*
 * A TextView subclass that adds no behaviour: its three constructors pass straight to TextView's.
 * The one taking an AttributeSet is the one layout inflation calls when the view appears in XML.
 */
package org.draratra.sirphoenix.asap.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that the lists and details screens use for their text.
 */
public class ModTextView extends TextView {

    public ModTextView(Context context) {
        super(context);
    }

    public ModTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
