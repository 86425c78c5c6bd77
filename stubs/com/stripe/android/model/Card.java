/* Stand-in for a Stripe card: checks the number (13 to 19 digits passing the Luhn check) and
   the CVC (3 or 4 digits). The expiry is taken but not checked, as neither check looks at it. */
package com.stripe.android.model;

public class Card {
    private final String number;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.cvc = cvc;
    }

    public boolean validateNumber() {
        if (number == null || !number.matches("[0-9]{13,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public boolean validateCVC() {
        return cvc != null && cvc.trim().matches("[0-9]{3,4}");
    }
}
