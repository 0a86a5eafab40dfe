/**
 * Stand-in for the operator's SMS billing service, which these machines don't have.
 * It sends nothing and answers unpaid; only a test's own call to setPaid makes it answer paid.
 */
public final class SmsBilling {
    private static boolean paid = false;

    public static void setPaid(boolean answer) {
        paid = answer;
    }

    // sends the payment message for amount yuan; true when the operator charged it
    public static boolean send(int amount) {
        return paid;
    }
}
