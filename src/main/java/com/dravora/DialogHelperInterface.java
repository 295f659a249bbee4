/*
 * Two callbacks for the positive and negative outcome of a dialog.
 */
package com.dravora;

public interface DialogHelperInterface {
    void positiveAction();

    void negativeAction();
}
