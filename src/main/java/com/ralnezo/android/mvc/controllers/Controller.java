package com.ralnezo.android.mvc.controllers;

import android.os.Handler;

/**
 * Controller for mvc pattern. Register to incoming messages handled by client. Client needs handler
 * for messages sent by controller.
 * 
 */
public interface Controller {

    /**
     * Send outgoing message to handlers when model changes and controller has some data to return
     * to view part of app. Controller has own way
     * to retrieve data from model and sets message arguments to handle updates in client.
     * 
     * @param what what of message
     * @param arg1 arg1 of message
     * @param arg2 arg2 of message
     * @param obj obj of message
     */
    public void notifyOutboxHandlers(final int what, final int arg1, final int arg2,
            final Object obj);

    /**
     * Add outgoing handler. This handler will handle messages to which client.
     * 
     * @param outboxHandler outgoing handler
     */
    public void addOutboxHandler(final Handler outboxHandler);

    /**
     * Removes outbox handler when client must not be notified of model changes.
     * 
     * @param outboxHandler handler
     */
    public void removeOutboxHandler(final Handler outboxHandler);

    /**
     * Inbox handler. Controller manages model (data part of MVC pattern); clients must send
     * messages to inbox handler to modify model.
     * 
     * @return inbox handler
     */
    public Handler getInboxHandler();
}
