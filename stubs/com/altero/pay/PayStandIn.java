package com.altero.pay;

/**
 * A plain stand-in for the payment service that the bill and booking screens hand their payments
 * to. It takes no money and reaches no payment provider: every payment answers unpaid. Only a
 * test's own call to setPaid(true) makes it answer paid.
 */
public class PayStandIn {

    private static boolean paid;

    /**
     * For tests only: the answer later payments get.
     */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /**
     * Pays amount for the order (or booking) orderId; true when paid.
     */
    public static boolean pay(String orderId, String amount) {
        return paid;
    }
}
