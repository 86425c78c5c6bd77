package com.stripe.android;

/** Lets a test switch the billing stand-in to paid (and back). */
public final class PaidBilling {
    private PaidBilling() {
    }

    public static void set(boolean paid) {
        Stripe.paid = paid;
    }
}
