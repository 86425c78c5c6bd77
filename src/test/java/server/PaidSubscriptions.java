package server;

/** Lets a test switch the backend stand-in's subscriptions to paid (and back). */
public final class PaidSubscriptions {
    private PaidSubscriptions() {
    }

    public static void set(boolean paid) {
        BackendServer.paid = paid;
    }
}
