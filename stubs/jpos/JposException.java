package jpos;

/**
 * Stand-in for the JavaPOS exception of the Bixolon SDK (a device SDK that no registry serves).
 */
public class JposException extends Exception {
    public JposException(int errorCode, String description) {
        super(description);
    }
}
