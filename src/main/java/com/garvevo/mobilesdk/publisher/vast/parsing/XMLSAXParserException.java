/*
 * Carries parse failures from XMLSAXParser, which raises it with ErrorCause.UNDEFINED. Each
 * constructor hands its cause, message and throwable unchanged to the matching BaseException
 * constructor.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing;

import com.garvevo.mobilesdk.publisher.BaseException;
import com.garvevo.mobilesdk.publisher.ErrorCause;

public class XMLSAXParserException extends BaseException {

    private static final long serialVersionUID = -7285624981348101142L;

    public XMLSAXParserException(ErrorCause errorCause) {
        super(errorCause);
    }

    public XMLSAXParserException(ErrorCause defaultCause, String message) {
        super(defaultCause, message);
    }

    /**
     * The argument named message is a Throwable, and it goes to the BaseException constructor that
     * takes a Throwable.
     */
    public XMLSAXParserException(ErrorCause defaultCause, Throwable message) {
        super(defaultCause, message);
    }

    public XMLSAXParserException(ErrorCause defaultCause, String message, Throwable cause) {
        super(defaultCause, message, cause);
    }
}
