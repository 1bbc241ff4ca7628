package de.tavendo.autobahn;

/**
 * Stand-in for the Autobahn WAMP client's callback interfaces (see AutobahnConnection).
 */
public interface Autobahn {

    interface SessionHandler {
        void onOpen();

        void onClose(int code, String reason);
    }

    interface EventHandler {
        void onEvent(String topicUri, Object event);
    }

    interface CallHandler {
        void onResult(Object result);

        void onError(String errorUri, String errorDesc);
    }
}
