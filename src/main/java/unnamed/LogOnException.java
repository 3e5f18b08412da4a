/*
 * Checked exception for a failed log-on: its message gets a fixed prefix, and it keeps a separate
 * detail string in a public field.
 */
package unnamed;

public final class LogOnException extends Exception {

    public String detail;

    public LogOnException(String message, int urlCode, String detail) {
        super(new StringBuffer().append("Log On exception during log on online game:").append(message).toString());
        this.detail = detail;
    }
}
