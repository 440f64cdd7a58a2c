package com.obdero.irctc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import videomaker.livetrainstatus.R;

/**
 * Shows a dialog with a single OK button. A null status leaves it without an icon. True selects
 * the success icon and false selects the fail icon.
 */
public class AlertDialogManager {
    /**
     * Function to display simple Alert Dialog
     * @param context - application context
     * @param title - alert dialog title
     * @param message - alert message
     * @param status - success/failure (used to set icon)
     * 					  - pass null if you don't want icon
     * */
    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting alert dialog icon
        if (status != null)
            alertDialog.setIcon(status ? R.drawable.success : R.drawable.fail);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener(){
            // Nothing to do here: pressing any AlertDialog button already closes the dialog.
            public void onClick(DialogInterface dialog,int which) {
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }
}
