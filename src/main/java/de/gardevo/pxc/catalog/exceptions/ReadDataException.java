/*
 * Checked exception for failures while reading data; it extends Throwable directly, so callers
 * must declare or catch it.
 */
package de.gardevo.pxc.catalog.exceptions;

public class ReadDataException extends Throwable {
    public ReadDataException() {
    }

    public ReadDataException(String detailMessage) {
        super(detailMessage);
    }

    public ReadDataException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
