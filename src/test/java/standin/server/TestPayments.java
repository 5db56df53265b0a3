package standin.server;

/** Tests only: a gateway pay order marked as paid by this user, as the cashier's payment would; no stand-in does so unpaid. */
public final class TestPayments {

    private TestPayments() {
    }

    public static void paid(String payNo, String userId) {
        synchronized (Store.class) {
            Store.payOrders.get(payNo)[6] = userId;
        }
    }
}
