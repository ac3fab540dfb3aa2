package com.xiaomi.mitv.osspay.sdk.service;

import com.xiaomi.mitv.osspay.sdk.exception.PayException;

/**
 * The answer is typed Object, so callers cast it to PayResult themselves.
 */
interface PayRequest
{
  /* waits for the pay service's answer, a PayResult */
  Object execute() throws PayException;
}
