/*
 * Declares one method that supplies a text string on demand.
 */
package com.talvaro.helper;

public interface TextSupplier {
    public String getText();
}
