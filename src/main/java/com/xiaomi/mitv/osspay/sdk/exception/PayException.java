/*
 * Checked exception that carries an integer error code with its message; subclasses fix the code.
 */
package com.xiaomi.mitv.osspay.sdk.exception;

public class PayException extends Exception
{
  private final int code;

  public PayException(int code, String message)
  {
    super(message);
    this.code = code;
  }

  public int getCode()
  {
    return code;
  }
}
