/*
 * Immutable result of a pay request: a status code, a message and an optional payload of any type,
 * which the two-argument constructor leaves null.
 */
package com.xiaomi.mitv.osspay.sdk.data;

public class PayResult
{
  private final int code;
  private final String message;
  private final Object data;

  public PayResult(int code, String message)
  {
    this(code, message, null);
  }

  public PayResult(int code, String message, Object data)
  {
    this.code = code;
    this.message = message;
    this.data = data;
  }

  public int getCode() { return code; }

  public String getMessage() { return message; }

  public Object getData() { return data; }
}
