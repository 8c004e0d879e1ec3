/*
 * Final checked IOException subtype whose constructors pass message and cause unchanged to
 * IOException.
 */
package com.google.b.d;

import java.io.IOException;

public final class f
        extends IOException {
    private static final long a = 1L;

    public f(String message) {
        super(message);
    }

    public f(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With only a cause, the message comes from the cause's toString, or is null when the cause is
     * null.
     */
    public f(Throwable cause) {
        super(cause);
    }
}
