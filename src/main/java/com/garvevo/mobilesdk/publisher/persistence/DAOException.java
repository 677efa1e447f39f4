package com.garvevo.mobilesdk.publisher.persistence;

import com.garvevo.mobilesdk.publisher.BaseException;
import com.garvevo.mobilesdk.publisher.ErrorCause;

/**
 * Exception thrown by a DAO implementation if the any error occurred.
 */
public class DAOException extends BaseException {

  /**
   * Kept fixed so that serialized instances stay compatible across builds of this class; changing
   * it makes previously serialized forms fail to deserialize.
   */
  private static final long serialVersionUID = -1733493188741481436L;

  /**
   * Construct a new exception with the given {@link ErrorCause}.
   * 
   * @param errorCause a reason for the error
   */
  public DAOException(ErrorCause errorCause) {
    super(errorCause);
  }

  /**
   * Construct a new exception with the given cause.
   * 
   * @param errorCause a reason for the error
   * @param cause the Throwable that caused this exception
   */
  public DAOException(ErrorCause errorCause, Throwable cause) {
    super(errorCause, cause);
  }

  /**
   * Construct a new exception with the given cause and message.
   * 
   * @param errorCause a reason for the error
   * @param message The message describing the exception
   */
  public DAOException(ErrorCause errorCause, String message) {
    super(errorCause, message);
  }

  /**
   * Construct a new exception with the given cause, message and throwable.
   * 
   * @param errorCause a reason for the error
   * @param message The message describing the exception
   * @param cause the Throwable that caused this exception
   */
  public DAOException(ErrorCause errorCause, String message, Throwable cause) {
    // Every constructor takes an ErrorCause and only forwards to BaseException, so each DAO
    // failure carries a classifiable cause.
    super(errorCause, message, cause);
  }
}
