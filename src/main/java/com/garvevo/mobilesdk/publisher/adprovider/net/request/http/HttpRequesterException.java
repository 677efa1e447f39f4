/*
 * Failure type for the request classes, carrying an ErrorCause next to the usual message and
 * cause; every constructor passes its arguments straight to BaseException, and serialVersionUID
 * keeps the serialized form stable.
 */
package com.garvevo.mobilesdk.publisher.adprovider.net.request.http;

import com.garvevo.mobilesdk.publisher.BaseException;
import com.garvevo.mobilesdk.publisher.ErrorCause;

public class HttpRequesterException extends BaseException
{
  private static final long serialVersionUID = 7485670736977734336L;

  public HttpRequesterException(ErrorCause errorCause) {
    super(errorCause);
  }

  public HttpRequesterException(ErrorCause errorCause, String detailMessage, Throwable throwable)
  {
    super(errorCause, detailMessage, throwable);
  }

  public HttpRequesterException(ErrorCause errorCause, String detailMessage) {
    super(errorCause, detailMessage);
  }

  public HttpRequesterException(ErrorCause errorCause, Throwable throwable) {
    super(errorCause, throwable);
  }
}
