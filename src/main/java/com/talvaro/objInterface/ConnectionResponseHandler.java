package com.talvaro.objInterface;

/**
 * Interface to pass data or message from webservice operations to the calling activity
 */
public interface ConnectionResponseHandler {
    /**
     * returns success response of webservice operation to calling activity
     *
     * @param obj   Object contains the successful result.
     */
    public void onSuccess(Object obj);

    /**
     * returns failure response of webservice operation to calling activity
     *
     * @param err error message
     * @param dev second error message
     */
    public void onFailure(String err, String dev);
}
