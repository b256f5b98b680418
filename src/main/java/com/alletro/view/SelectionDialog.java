/*
 * Builds a white vertical box with a header taken from getStrHeader and an empty content line. A
 * tap on the box opens an AlertDialog whose positive button calls DebugSession.exit and whose
 * negative button only dismisses it. Subclasses supply every string. They also decide, through
 * setContent, what showPreparing and showRunning put in the content line.
 */
package com.alletro.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Status box of a circle session: a header and a content line. Subclasses give the texts, including those of the
 * exit confirmation that a tap on the box asks, whose ok leaves the session.
 */
public abstract class SelectionDialog extends FloatBaseView {
    private final TextView content;

    public SelectionDialog(Context context) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        TextView header = new TextView(context);
        // getStrHeader runs inside this constructor, before any subclass field is initialised, so
        // the text it returns must not depend on such fields.
        header.setText(getStrHeader());
        content = new TextView(context);
        box.addView(header);
        box.addView(content);
        addView(box);
        box.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext()).setTitle(getStrDialogTittle()).setMessage(getStrDialogContent())
                        .setPositiveButton(getStrDialogOk(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DebugSession.getInstance().exit();
                            }
                        }).setNegativeButton(getStrDialogCancel(), null).show();
            }
        });
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public abstract void showPreparing();

    public abstract void showRunning();

    /**
     * Undoes a hide by making the whole overlay visible again.
     */
    public void resume() {
        setVisibility(VISIBLE);
    }

    protected abstract String getStrHeader();

    public abstract String getStrDialogTittle();

    public abstract String getStrDialogContent();

    public abstract String getStrDialogOk();

    public abstract String getStrDialogCancel();
}
