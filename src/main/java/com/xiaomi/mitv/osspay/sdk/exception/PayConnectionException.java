package com.xiaomi.mitv.osspay.sdk.exception;

/* the pay service could not be bound, or left before answering */
public class PayConnectionException extends PayException
{
  /**
   * Always carries code 50001, so getCode() tells it apart from PayFailedException's 50002.
   */
  public PayConnectionException(String message)
  {
    super(50001, message);
  }
}
