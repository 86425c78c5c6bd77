/* Stand-in for the Stripe client. This is billing, so it always answers unpaid: every card is
   declined. Only test code may set paid, and then a token is handed out instead. */
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.security.SecureRandom;

public class Stripe {
    static boolean paid = false;

    public Stripe(String publishableKey) {
    }

    // The answer arrives later, on the main thread.
    public void createToken(Card card, final TokenCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (paid) {
            byte[] bytes = new byte[12];
            new SecureRandom().nextBytes(bytes);
            StringBuilder id = new StringBuilder("tok_");
            for (byte b : bytes) {
                id.append(String.format("%02x", b));
            }
            final Token token = new Token(id.toString());
            main.post(() -> callback.onSuccess(token));
        } else {
            main.post(() -> callback.onError(new Exception("Your card was declined.")));
        }
    }
}
