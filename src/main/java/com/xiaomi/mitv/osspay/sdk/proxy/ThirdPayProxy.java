/*
 * Entry point wrapping a PayManager built from the given context. instance creates a new proxy on
 * every call, and isSupportFeature asks the manager.
 */
package com.xiaomi.mitv.osspay.sdk.proxy;

import android.content.Context;

import com.xiaomi.mitv.osspay.sdk.service.PayManager;

public class ThirdPayProxy
{
  private final PayManager manager;

  private ThirdPayProxy(Context context)
  {
    manager = new PayManager(context);
  }

  public static ThirdPayProxy instance(Context context)
  {
    return new ThirdPayProxy(context);
  }

  /* whether this TV has the pay service */
  public boolean isSupportFeature()
  {
    return manager.isSupported();
  }
}
