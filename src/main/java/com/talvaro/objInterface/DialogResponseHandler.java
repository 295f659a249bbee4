package com.talvaro.objInterface;

/**
 * Interface to pass callback responses from a dialog to the executing activity
 */
public interface DialogResponseHandler {
    /**
     * Callback in case of negative button on the dialog is clicked
     */
    public void onNegativeAction();

    /**
     * Callback in case of positive button on the dialog is clicked
     */
    public void onPositiveAction();
}
