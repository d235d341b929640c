// Stand-in for the MaterialSearchBar library (com.mancj.materialsearchbar), which no registry here
// serves: only the members that this app calls, written from its callers.
package com.mancj.materialsearchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A one-line search field: the keyboard's search or enter action confirms the text typed.
 */
public class MaterialSearchBar extends EditText {

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        void onButtonClicked(int buttonCode);
    }

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Voice input is not offered by this stand-in, so the mode changes nothing. */
    public void setSpeechMode(boolean speechMode) {
    }

    public void setOnSearchActionListener(final OnSearchActionListener listener) {
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) {
                    return false;
                }
                listener.onSearchConfirmed(getText());
                return true;
            }
        });
    }
}
