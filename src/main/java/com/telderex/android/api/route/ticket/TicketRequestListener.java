/*
 * Callback that receives a ticket request's outcome as either a failure or a success.
 */
package com.telderex.android.api.route.ticket;

public interface TicketRequestListener {
    void updateProgress(int progress);

    void onFailed(TicketRequestResult result);

    void onSuccess(TicketRequestResult result);

}
