/*
 * Handles calls to the native "ane_bridge" function. The first argument picks one of three
 * operations, the second switches logging on or off, and an optional third carries JSON
 * parameters, all wrapped by bridgecontext. Package-name and device-info requests return a string
 * FREObject at once. A payment request returns null and reports only its early failures, as
 * asynchronous status events through eventdispatcher. Exceptions are logged through the context
 * rather than thrown, so the caller gets null instead of an error.
 */
package com.gallavo.pandaparadise.ane.android;

import android.content.pm.PackageInfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.gallavo.pandaparadise.ane.android.common.bridgecontext;
import com.gallavo.pandaparadise.ane.android.common.eventdispatcher;
import com.gallavo.pandaparadise.ane.android.payment.bridgepay;
import com.gallavo.pandaparadise.ane.android.payment.ianepayment;
import com.gallavo.pandaparadise.ane.android.payment.tv_shafa;

import org.json.JSONObject;

public class anebridge implements FREFunction {


    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {

        FREObject ret        = null;
        String    details    = null;
        // Stays ANE_PAY_EVENT_NONE unless the payment branch meets an unsupported channel or an
        // exception, and only then is a status event sent.
        int       event_type = pandaconst.ANE_PAY_EVENT_NONE;

        bridgecontext ctx = bridgecontext.create(freContext, freObjects);
        // create returns null when a third argument exists but is not valid JSON, so a malformed
        // parameter string ends the call with null and no event.
        if (null == ctx) return ret;

        try {
            // An operation code matching no case leaves ret null, and a missing or non-integer
            // first argument is caught by the outer handler.
            switch (freObjects[pandaconst.INX_ANE_BRIDGE_FUNC].getAsInt()) {

                case pandaconst.ANE_FUNC_DEVICE_INFO:
                ret = deviceinformation(ctx);
                break;

                case pandaconst.ANE_FUNC_PACKAGE_NAME:
                ret = packagename(ctx);
                break;

                case pandaconst.ANE_FUNC_PAYMENT:
                try {
                    final JSONObject json = ctx.jsonparameters();
                    // Without JSON parameters or without the "channel" key, nothing is paid and no
                    // event is sent.
                    if ((null != json) && json.has(pandaconst.JSON_ANE_PAY_CHANNEL)) {
                        ianepayment anepay = null;
                        // getInt throws if the value is not numeric, and the inner catch reports
                        // that as ANE_PAY_EVENT_EXCEPTION.
                        final int channel = json.getInt(pandaconst.JSON_ANE_PAY_CHANNEL);

                        ctx.i("ane payment at channel " + channel);
                        ctx.i(json.toString());

                        // For example, channel 41 takes the shared bridgepay path, while 99 falls
                        // to default and sends ANE_PAY_EVENT_FAIL with details "unsupported
                        // payment channel[99]".
                        switch (channel) {
                            case pandaconst.PAY_CHANNEL_SHAFA_TV: {
                                anepay = new tv_shafa(ctx);
                                break;
                            }
                            case pandaconst.PAY_CHANNEL_ALI_TMALL_MAGIC_BOX:
                            case pandaconst.PAY_CHANNEL_DALSARIA_TV:
                            case pandaconst.PAY_CHANNEL_KIDS_WEIXIN_APP:
                            case pandaconst.PAY_CHANNEL_KIDS_ALI_APP: {
                                anepay = new bridgepay(channel, ctx);
                                break;
                            }
                            default: {
                                event_type = pandaconst.ANE_PAY_EVENT_FAIL;
                                details = "unsupported payment channel[" + channel + "]";
                                ctx.i(details);
                                break;
                            }
                        }
                        // This method sends no success or cancel event itself; only an exception
                        // thrown out of pay() becomes an event below.
                        if (null != anepay) anepay.pay();
                    }
                } catch (Exception e) {
                    event_type = pandaconst.ANE_PAY_EVENT_EXCEPTION;
                    details    = e.toString();
                    ctx.e(e);
                }
                // The event is queued on the FREContext, so ActionScript receives it after this
                // call has already returned null.
                if (pandaconst.ANE_PAY_EVENT_NONE != event_type) {
                    eventdispatcher.asyncdispatch(ctx.frecontext(), event_type, details);
                }
                break;
            }
        } catch (Exception e) { ctx.e(e); }

        return ret;
    }


    protected FREObject packagename(bridgecontext ctx) {
        FREObject ret = null;

        String ret_str = ctx.frecontext().getActivity().getPackageName();

        try {
            final JSONObject json = ctx.jsonparameters();
            // getBoolean throws when "with_version" is absent or not a boolean, and the catch then
            // keeps the plain package name, e.g. "a.b" instead of "a.b [version name: 1.2, version
            // code: 12]".
            if ((null != json) && json.getBoolean("with_version")) {
                final PackageInfo pi = ctx.frecontext().getActivity().getPackageManager().getPackageInfo(ret_str, 0);
                ret_str += " [version name: " + pi.versionName + ", version code: " + pi.versionCode + "]";
            }
        } catch (Exception e) { ctx.e(e); }

        try {
            ret = FREObject.newObject(ret_str);
        } catch (Exception e) { ctx.e(e); }

        return ret;
    }

    /**
     * Builds a flat JSON string by hand from package info, android.os.Build and the default
     * display metrics, with every value quoted as text, numbers included, e.g. "sdk_int":"28".
     */
    protected FREObject deviceinformation(bridgecontext ctx) {
        PackageInfo pi = null;
        try {
            pi = ctx.frecontext().getActivity().getPackageManager().getPackageInfo(ctx.frecontext().getActivity().getPackageName(), 0);
        } catch (Exception e) { ctx.e(e); }

        StringBuilder sb = new StringBuilder();
        // Each field ends with "\",\"" to open the next key, so this opening "{\"" and the closing
        // "\"}" after ydpi keep the quotes and braces balanced, and any added field must follow
        // that pattern.
        sb.append("{\"");
        // If the package lookup failed, only the activity's package name is written, and
        // version_name and version_code are left out.
        if (null != pi) {
            sb.append("package").append("\":\"").append(pi.packageName).append("\",\"");
            sb.append("version_name").append("\":\"").append(pi.versionName).append("\",\"");
            sb.append("version_code").append("\":\"").append(pi.versionCode).append("\",\"");
        } else {
            sb.append("package").append("\":\"").append(ctx.frecontext().getActivity().getPackageName()).append("\",\"");
        }
        sb.append("release").append("\":\"").append(android.os.Build.VERSION.RELEASE).append("\",\"");
        sb.append("sdk_int").append("\":\"").append(android.os.Build.VERSION.SDK_INT).append("\",\"");
        sb.append("incremental").append("\":\"").append(android.os.Build.VERSION.INCREMENTAL).append("\",\""); //包版本号
        sb.append("codename").append("\":\"").append(android.os.Build.VERSION.CODENAME).append("\",\"");
        sb.append("display").append("\":\"").append(android.os.Build.DISPLAY).append("\",\"");
        sb.append("manufacture").append("\":\"").append(android.os.Build.MANUFACTURER).append("\",\"");
        sb.append("device").append("\":\"").append(android.os.Build.DEVICE).append("\",\"");
        sb.append("model").append("\":\"").append(android.os.Build.MODEL).append("\",\""); //手机型号
        sb.append("product").append("\":\"").append(android.os.Build.PRODUCT).append("\",\"");
        sb.append("brand").append("\":\"").append(android.os.Build.BRAND).append("\",\"");
        sb.append("board").append("\":\"").append(android.os.Build.BOARD).append("\",\"");
        sb.append("bootloader").append("\":\"").append(android.os.Build.BOOTLOADER).append("\",\""); //系统启动程序版本号
        sb.append("hardware").append("\":\"").append(android.os.Build.HARDWARE).append("\",\"");
        sb.append("fingerprint").append("\":\"").append(android.os.Build.FINGERPRINT).append("\",\"");
        sb.append("host").append("\":\"").append(android.os.Build.HOST).append("\",\"");
        sb.append("id").append("\":\"").append(android.os.Build.ID).append("\",\"");

        // getMetrics fills dm in place; density values append as floats such as "2.0", while pixel
        // counts and densityDpi append as ints.
        final android.view.Display  display = ctx.frecontext().getActivity().getWindowManager().getDefaultDisplay();
        final android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        display.getMetrics(dm);

        sb.append("density").append("\":\"").append(dm.density).append("\",\"");
        sb.append("scaledDensity").append("\":\"").append(dm.scaledDensity).append("\",\"");
        sb.append("densityDpi").append("\":\"").append(dm.densityDpi).append("\",\"");
        sb.append("heightPixels").append("\":\"").append(dm.heightPixels).append("\",\"");
        sb.append("widthPixels").append("\":\"").append(dm.widthPixels).append("\",\"");
        sb.append("xdpi").append("\":\"").append(dm.xdpi).append("\",\"");
        sb.append("ydpi").append("\":\"").append(dm.ydpi).append("\"}");



        FREObject ret = null;
        try {
            ret = FREObject.newObject(sb.toString());
        } catch (Exception e) { ctx.e(e); }

        return ret;

    }
}
