// Stand-in for FastBle's com.clj.fastble.exception.BleException (FastBle is not served here).
package com.clj.fastble.exception;

/**
 * Concrete and built directly here, unlike FastBle, where BleException is abstract and met through
 * its subclasses.
 */
public class BleException {

    public static final int TIMEOUT = 100;
    public static final int GATT = 101;
    public static final int NOT_CONNECTED = 102;
    public static final int OTHER = 103;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{code=" + code + ", description='" + description + "'}";
    }
}
