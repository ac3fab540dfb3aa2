package com.xiaomi.mitv.osspay.sdk.exception;

/* the payment was cancelled, timed out or interrupted */
public class PayFailedException extends PayException
{
  /**
   * Always carries code 50002; PayConnectionException uses 50001 instead.
   */
  public PayFailedException(String message)
  {
    super(50002, message);
  }
}
