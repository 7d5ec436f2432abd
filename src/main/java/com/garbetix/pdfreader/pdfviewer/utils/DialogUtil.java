/*
 * Shows a modal prompt, built from the file_input_dialog_box layout, that asks for a file name and
 * hands a non-blank name to a DialogUtilCallback. The dialog is created and shown first, and only
 * then does the Save button get its own click listener. A blank entry therefore shows a toast and
 * leaves the dialog open. A valid entry calls onSave with the untrimmed text and an empty message,
 * then dismisses the dialog.
 */
package com.garbetix.pdfreader.pdfviewer.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garbetix.pdfreader.PdfReaderApplication;
import com.garbetix.pdfreader.pdfviewer.R;

public class DialogUtil {

    public static void askUserFilaname(final Context context,
                                       String imageString, String message, final DialogUtilCallback udc) {
        LayoutInflater li = LayoutInflater.from(context);
        final View prompt = li.inflate(R.layout.file_input_dialog_box, null);

        final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
                context);
        alertDialogBuilder.setView(prompt);

        ((TextView) prompt.findViewById(R.id.dialogTitle)).setText(context.getResources().getString(R.string.type_file_name));
        EditText userInput = prompt.findViewById(R.id.userInputEt);
        // Prefills the name field when a suggested name is passed; with null the field keeps the
        // layout's default.
        if (imageString != null) {
            userInput.setText(imageString);
        }


        EditText userInput2 = prompt.findViewById(R.id.userInputEt2);
        // The layout's second input field is hidden, so only one name is asked for.
        userInput2.setVisibility(View.GONE);
        // Without cancelable, back presses and outside touches do nothing, so only Cancel or a
        // valid Save closes the prompt.
        alertDialogBuilder.setCancelable(false).setPositiveButton("Save", null)
                .setNegativeButton("Cancel",
                        (dialog, id) -> dialog.cancel());

        final AlertDialog b = alertDialogBuilder.create();

        b.show();

        Button btn = b.getButton(AlertDialog.BUTTON_POSITIVE);

        // Set after show() so the dialog stays open when no name is entered
        btn.setOnClickListener(v -> {
            // The check trims, so a name of "   " counts as empty and shows the toast, but a valid
            // name is passed on with its surrounding spaces kept.
            if (userInput.getText().toString().trim().length() > 0) {
                udc.onSave(userInput.getText().toString(), "");
                b.dismiss();
            } else {
                ToastUtil.INSTANCE
                        .showMessage(PdfReaderApplication.mContext, "Please Enter File Name");
            }
        });
    }


    private static boolean isValidationOk(EditText userInputNameEt, EditText userInputCPasswordEt2) {
        if (TextUtils.isEmpty(userInputNameEt.getText().toString().trim()))
            return false;
        if (TextUtils.isEmpty(userInputCPasswordEt2.getText().toString().trim()))
            return false;
        return userInputNameEt.getText().toString().trim().equals(userInputCPasswordEt2.getText().toString().trim());
    }


}
