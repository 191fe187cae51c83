/*
 * Builds a text-prompt dialog: a title, one EditText, OK and Cancel. The two factory methods
 * differ only in how the field starts: either with pre-filled text or with a hint. Both create the
 * AlertDialog but do not show it. When OK is pressed, the field's current text is handed to the
 * caller's three-argument listener.
 */
package com.pelmeren.marketplace.support;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.pelmeren.marketplace.R;

public class PromptDialogBuilder extends AlertDialog.Builder {
    public PromptDialogBuilder(Context context) {
        super(context);
    }

    public PromptDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Set by the factory methods through create(); it stays null for a builder made directly with
     * a constructor.
     */
    public AlertDialog dialog;
    /**
     * The inflated input field. Its text is read only when OK is pressed.
     */
    public EditText promptText;

    public interface OnClickListener {
        void onClick(DialogInterface dialog, int which, String value);
    }

    public static PromptDialogBuilder promptDialog(Context context, int titleResId, String defaultInput, final OnClickListener clickListener) {
        final PromptDialogBuilder pdb = new PromptDialogBuilder(context);

        pdb.setTitle(titleResId);

        // The root is null because the dialog, not a parent layout, hosts this view.
        pdb.promptText = (EditText)LayoutInflater
                .from(context)
                .inflate(R.layout.prompt_dialog_input, null);
        pdb.setView(pdb.promptText);

        if(defaultInput != null) {
            pdb.promptText.setText(defaultInput);
        }

        pdb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read at click time, so it holds whatever the user typed, not the
                // default input.
                String value = pdb.promptText.getText().toString();
                clickListener.onClick(dialog, which, value);
            }
        });

        // A null listener leaves Cancel to the dialog's default handling, which dismisses it
        // without calling clickListener.
        pdb.setNegativeButton(R.string.cancel, null);

        pdb.setCancelable(true);

        pdb.dialog = pdb.create();

        return pdb;
    }

    public static PromptDialogBuilder promptDialog(Context context, int titleResId, int hintResId, String defaultInput, final OnClickListener clickListener) {
        final PromptDialogBuilder pdb = new PromptDialogBuilder(context);

        pdb.setTitle(titleResId);

        pdb.promptText = (EditText)LayoutInflater
                .from(context)
                .inflate(R.layout.prompt_dialog_input, null);
            // This variant sets a hint and never puts defaultInput into the field.
            pdb.promptText.setHint(hintResId);
        pdb.setView(pdb.promptText);

        pdb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = pdb.promptText.getText().toString();
                clickListener.onClick(dialog, which, value);
            }
        });

        pdb.setNegativeButton(R.string.cancel, null);

        pdb.setCancelable(true);

        pdb.dialog = pdb.create();

        return pdb;
    }
}
