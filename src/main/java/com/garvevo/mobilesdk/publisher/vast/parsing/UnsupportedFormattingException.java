/*
 * Signals text that matches no supported format; VASTTimeFormat.parse throws it with
 * ErrorCause.UNDEFINED when a value is neither a clock time nor a percentage. Every constructor
 * passes its arguments unchanged to the matching BaseException constructor.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing;

import com.garvevo.mobilesdk.publisher.BaseException;
import com.garvevo.mobilesdk.publisher.ErrorCause;

public class UnsupportedFormattingException extends BaseException {

    private static final long serialVersionUID = 30839252963108268L;

    public UnsupportedFormattingException(ErrorCause errorCause) {
        super(errorCause);
    }

    public UnsupportedFormattingException(ErrorCause errorCause, String detailMessage,
                                          Throwable throwable) {
        super(errorCause, detailMessage, throwable);
    }

    public UnsupportedFormattingException(ErrorCause errorCause, String detailMessage) {
        super(errorCause, detailMessage);
    }

    public UnsupportedFormattingException(ErrorCause errorCause, Throwable throwable) {
        super(errorCause, throwable);
    }
}
