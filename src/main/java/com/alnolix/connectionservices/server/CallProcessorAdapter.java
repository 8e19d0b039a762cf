package com.alnolix.connectionservices.server;

/**
 * An implementation of an empty adapter which does nothing and
 * intended to be subclassed to override methods of interest.
 */
public class CallProcessorAdapter implements CallProcessorListener {
    /**
     * The comm resource supposed to handle the call request has been removed or disabled
     * after the call processor has accepted the call request for handling
     * or appropriate activation error occured.
     */
    public void onResourceUnavailable(CallProcessorEvent event) {
    }

    /**
     * The call request could not be handled because comm settings specified in
     * call request were incorrect (e.g. invalid phone number) or
     * no server is available at the destination.
     */
    public void onDestinationUnavailable(CallProcessorEvent event) {       
    }

    /**
     * All data is transferred, the call is completed.
     */
    public void onCallCompleted(CallProcessorEvent event) {
    }

    /**
     * The call has disconnected after connection was established.
     */
    public void onCallFailed(CallProcessorEvent event) {
    }
}
