// Stand-in for the nice-spinner library (org.angmarch.views), which no registry here serves:
// only the members that this app calls, written from its callers.
package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the chosen entry; a tap offers every entry in a dialog, and the one picked is shown and
 * reported with its position to the OnItemSelectedListener.
 */
public class NiceSpinner extends TextView {

    private List<String> entries = new ArrayList<>();
    private AdapterView.OnItemSelectedListener listener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showEntries();
            }
        });
    }

    public void attachDataSource(List<String> data) {
        entries = new ArrayList<>(data);
        setText(entries.isEmpty() ? "" : entries.get(0));
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void showEntries() {
        new AlertDialog.Builder(getContext())
                .setItems(entries.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        setText(entries.get(position));
                        if (listener != null) {
                            listener.onItemSelected(null, NiceSpinner.this, position, position);
                        }
                    }
                })
                .show();
    }
}
