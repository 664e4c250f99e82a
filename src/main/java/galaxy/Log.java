package galaxy;

/**
 * Debug log: each line goes to standard output.
 */
public final class Log {

    private Log() {
    }

    public static void sout(String s) {
        System.out.println(s);
    }
}
