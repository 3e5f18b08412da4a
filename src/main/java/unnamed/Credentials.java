/*
 * Mutable holder for a user name and a password, both kept in public fields.
 */
package unnamed;

public final class Credentials {

    public String userName = "";

    public String password = "";
}
