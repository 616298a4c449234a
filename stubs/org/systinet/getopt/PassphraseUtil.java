/*
 * Stand-in for the maker's command-line passphrase helper: the -p option's texts and the system
 * property that hands the passphrase over to the rest of the program.
 */
package org.systinet.getopt;

public final class PassphraseUtil {

    /** The system property that holds the passphrase given on the command line. */
    public static final String PASSPHRASE_PROPERTY = "passphrase";

    private PassphraseUtil() {
    }

    /**
     * @return the option's synopsis and, at index 1, its description
     */
    public static String[] getPassphraseHelp() {
        return new String[] {"-p, --passphrase <passphrase>",
                "passphrase that decrypts the stored credentials"};
    }

    public static void setPassphraseSystemProperty(String passphrase) {
        System.setProperty(PASSPHRASE_PROPERTY, passphrase);
    }
}
