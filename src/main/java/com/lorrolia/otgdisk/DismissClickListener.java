/*
 * Positive-button listener for the lite-size dialog; its onClick is empty, so pressing the button
 * just dismisses the dialog.
 */
package com.lorrolia.otgdisk;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    
    final FileItemClickListener listener;
    
    DismissClickListener(FileItemClickListener listener){
        this.listener = listener;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
    
}
