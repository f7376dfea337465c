package com.ralnezo.android.mvc.controllers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ralnezo.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract controller ready to use by inheritance. Base controller with infrastructure for handle
 * messages on inbox and write messages on
 * outbox handlers; extend it and use its capabilities, send/handle your message.
 * 
 */
public abstract class AbstractController implements Controller, Handler.Callback {

    /**
     * Outbox handlers where controller sends outgoing messages.
     */
    protected List<Handler> outboxHandlers = new ArrayList<Handler>();

    /**
     * Handler thread for handle incoming messages sent from client. Start it in constructor and use
     * in inboxHandler.
     */
    protected HandlerThread inboxHandlerThread = new HandlerThread("AbstractController Inbox");

    /**
     * Inbox handler where client writes requests to execute.
     */
    protected Handler inboxHandler;

    /**
     * Constructor. Initialize inboxHandler with inbox thread and start thread (just one for all
     * controller, that's enough).
     */
    public AbstractController() {
        // The thread must be started before getLooper() is called. Every instance starts its own
        // inbox thread, so one controller's messages are handled one at a time on that thread, not
        // on the sender's.
        inboxHandlerThread.start();
        inboxHandler = new Handler(inboxHandlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Delegate to controller.
                AbstractController.this.handleMessage(msg);
            }
        };
    }

    @Override
    public void addOutboxHandler(Handler outboxHandler) {
        synchronized (outboxHandlers) {
            outboxHandlers.add(outboxHandler);
        }
    }

    @Override
    public void removeOutboxHandler(Handler outboxHandler) {
        synchronized (outboxHandlers) {
            outboxHandlers.remove(outboxHandler);
        }
    }

    @Override
    public Handler getInboxHandler() {
        synchronized (inboxHandler) {
            return inboxHandler;
        }
    }

    @Override
    public void notifyOutboxHandlers(int what, int arg1, int arg2, Object obj) {
        // Holding the lock blocks add and remove while the loop runs, so the list cannot change
        // during iteration.
        synchronized (outboxHandlers) {
            // With no handlers registered the message is only logged and then dropped.
            if (outboxHandlers.isEmpty()) {
                Logger.error("EmptyController",
                        String.format("No outbox handler to handle outgoing message (%d)", what));
            }
            // Send to each outgoing handler a message.
            for (Handler outgoingHandler : outboxHandlers) {
                // Each handler needs its own Message, because a Message has a single target. All
                // of them share the same obj reference.
                Message msg = Message.obtain(outgoingHandler, what, arg1, arg2, obj);
                msg.sendToTarget();
            }
        }
    }
}
