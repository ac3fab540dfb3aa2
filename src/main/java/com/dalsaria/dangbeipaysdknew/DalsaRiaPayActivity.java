/*
 * Shows a payment page for an order passed in the launching intent. onCreate builds a left menu of
 * three pay options and a right content area, then fetches the amount, trade number and two
 * QR-code images on a background thread from the host in a system property, and enables the
 * options only once all of that has arrived. The phone option fills the content area with phone
 * and code fields, which are typed through an on-screen keypad and sent on worker threads.
 * Background work reaches the UI only through handler, either by posting runnables or by sending
 * codes that onPayMessage turns into a result and a finish. The result always comes back as
 * RESULT_OK with a "back" code.
 */
package com.dalsaria.dangbeipaysdknew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaria.dangbeipaysdknew.ui.shipei.Axis;
import com.dalsaria.dangbeipaysdknew.ui.shipei.UIFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 当贝支付页面：启动参数 "PID"（商品）与 "order"（订单），
 * 结果以 RESULT_OK 返回，"back"：0 取消，1 已支付（附 "Out_trade_no"），2 支付失败，3 服务器或网络错误
 */
public class DalsaRiaPayActivity extends Activity {
    /** 设置：支付服务器地址的系统属性，发请求时读取 */
    public static final String HOST_PROPERTY = "dalsaria.pay.host";
    /**
     * Used when the HOST_PROPERTY system property is unset; host() reads the property on every
     * request, so changing it affects the next request.
     */
    static final String DEFAULT_HOST = "https://pay.dalsaria.example";

    /**
     * Right-hand area, 1440×1080 design units starting at x 480; showNextStep clears and refills
     * it, and typeKey and submit find the fields in it by tag.
     */
    RelativeLayout contentLayout;
    LinearLayout keypadLayout;
    TextView titleView;
    DisplayMetrics displayMetrics;
    AssetManager assets;
    Bitmap bitmap;
    /**
     * True when width:height is at least 16:9, checked by integer cross-multiplication, e.g.
     * 1920×1080 gives 17280 ≥ 17280.
     */
    boolean wideScreen;
    /**
     * Holds one map with the amount and trade number once the order has loaded; written only on
     * the main thread.
     */
    ArrayList<HashMap<String, Object>> resultList;
    Drawable weixinImage;
    Drawable alipayImage;
    /**
     * Trade number from the order request; null until loadOrder's posted runnable runs, so a
     * submit before then sends an empty Out_trade_no because request turns null values into "".
     */
    String orderNo;
    Thread worker;
    /**
     * Bound to the main looper, so runnables and messages from the loader and submit threads touch
     * views on the UI thread.
     */
    Handler handler;
    ArrayList<HashMap<String, Object>> pendingList;
    /**
     * Keypad target read by typeKey: 0 is the phone field, 1 the code field; showNextStep resets
     * it to 0.
     */
    int inputFocus;

    /**
     * Index i holds the option whose view id is i; setPayEnabled walks all three, so buildLayout
     * must fill them first.
     */
    private final TextView[] payOptions = new TextView[3];
    private TextView messageView;
    /**
     * Volatile so the write in onDestroy on the main thread is seen by queryPayStatus on whatever
     * thread it runs.
     */
    private volatile boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, which buildLayout does, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        displayMetrics = getResources().getDisplayMetrics();
        assets = getAssets();
        wideScreen = displayMetrics.widthPixels * 9 >= displayMetrics.heightPixels * 16;
        // Created before buildLayout and before the loader thread starts, because that thread
        // posts its results to it.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onPayMessage(msg.what);
            }
        };
        // 支付完成前结束页面（如服务器出错）按失败返回
        setBack(3, null);
        buildLayout();
        // Options stay disabled and unfocusable until the order has loaded, so no pay way can be
        // picked without a trade number.
        setPayEnabled(false);

        final String pid = getIntent().getStringExtra("PID");
        final String order = getIntent().getStringExtra("order");
        // The order request is network I/O and can't run on the main thread; its outcome comes
        // back through handler.
        new Thread() {
            @Override
            public void run() {
                loadOrder(pid, order);
            }
        }.start();
    }

    /**
     * Positions are in 1920×1080 design units, scaled by UIFactory: the title spans x 480 to 1920
     * near the top, the menu x 100 to 460 from y 260, and the content area the whole right side
     * from x 480.
     */
    private void buildLayout() {
        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(Color.parseColor("#2b3242"));

        titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        // setTextSize takes sp, so dividing the scaled pixel size by scaledDensity makes the text
        // Axis.scaleY(48) pixels tall.
        titleView.setTextSize(Axis.scaleY(48) / displayMetrics.scaledDensity);
        titleView.setText("正在获取订单信息");
        root.addView(titleView, UIFactory.createRelativeLayoutParams(480, 40, 1440, 100, true));

        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        String[] names = {"微信支付", "支付宝支付", "手机支付"};
        for (int i = 0; i < names.length; i++) {
            TextView option = createButton(names[i], 40);
            // The view id is the option's index 0, 1 or 2, the same as its slot in payOptions.
            option.setId(i);
            option.setOnClickListener(new PayOptionClickListener(this));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Axis.scaleX(360), Axis.scaleY(120));
            params.bottomMargin = Axis.scaleY(40);
            menu.addView(option, params);
            payOptions[i] = option;
        }
        root.addView(menu, UIFactory.createRelativeLayoutParams(100, 260, 360, 560, true));

        contentLayout = new RelativeLayout(this);
        root.addView(contentLayout, UIFactory.createRelativeLayoutParams(480, 0, 1440, 1080, true));
        setContentView(root);
    }

    /**
     * Makes a focusable, clickable rounded button whose text size and corner radius are design
     * units scaled by screen height.
     */
    private TextView createButton(String text, int textSize) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setTextSize(Axis.scaleY(textSize) / displayMetrics.scaledDensity);
        button.setFocusable(true);
        button.setClickable(true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#3d4a63"));
        background.setCornerRadius(Axis.scaleY(20));
        button.setBackgroundDrawable(background);
        return button;
    }

    /**
     * Focusability is switched along with enabled state so D-pad focus skips options that can't be
     * used yet.
     */
    void setPayEnabled(boolean enabled) {
        for (TextView option : payOptions) {
            option.setEnabled(enabled);
            option.setFocusable(enabled);
        }
    }

    /** 向服务器查询金额、订单号与两个二维码，之后显示支付方式 */
    private void loadOrder(String pid, String order) {
        // Runs on the loader thread; any failure, such as a non-"null" back, a missing key or an
        // image that won't decode, lands in the catch, which shows a toast and finishes with the
        // preset back of 3.
        try {
            JSONObject json = request("/dangbei/order", "PID", pid, "order", order);
            // The server marks success with the literal string "null" in back; any other text
            // becomes the error message.
            if (!"null".equals(json.optString("back"))) {
                throw new IOException(json.optString("back"));
            }
            final HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ZhiFuJinE", json.getString("ZhiFuJinE"));
            map.put("Out_trade_no", json.getString("Out_trade_no"));
            // Both QR images are downloaded before anything is posted, so the options unlock only
            // when amount, trade number and both images are ready.
            final Drawable weixin = loadImage(json.getString("weixin"));
            final Drawable alipay = loadImage(json.getString("alipay"));
            // The fields are assigned inside the posted runnable so they are written only on the
            // main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resultList = new ArrayList<HashMap<String, Object>>();
                    resultList.add(map);
                    orderNo = (String) map.get("Out_trade_no");
                    weixinImage = weixin;
                    alipayImage = alipay;
                    titleView.setText("请选择支付方式");
                    setPayEnabled(true);
                    payOptions[0].requestFocus();
                }
            });
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DalsaRiaPayActivity.this, "获取订单失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }

    /**
     * 查询订单支付状态，type 0 微信，1 支付宝。
     * 返回的第一个 map 中 "back" 为 "null" 表示服务器已应答，否则为错误；"ZhiFuZhuangTai" 为支付状态
     */
    ArrayList<HashMap<String, Object>> queryPayStatus(Context activity, String orderNo, int type) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        list.add(map);
        map.put("ZhiFuZhuangTai", "");
        // After the page is destroyed no request is sent, and back gets a message other than
        // "null" so the caller reads it as an error.
        if (destroyed) {
            map.put("back", "页面已关闭");
            return list;
        }
        try {
            JSONObject json = request("/dangbei/status", "Out_trade_no", orderNo, "type", String.valueOf(type));
            map.put("back", json.optString("back"));
            map.put("ZhiFuZhuangTai", json.optString("ZhiFuZhuangTai"));
        } catch (Exception e) {
            // e.toString() begins with the exception's class name, so it never equals "null" and
            // can't read as success.
            map.put("back", e.toString());
        }
        return list;
    }

    /**
     * 1001 reports back 1 with the current orderNo and 1002 back 2; 1003 and 1006 finish with the
     * result last set, which is 3 unless setBack ran since; other codes are ignored.
     */
    private void onPayMessage(int what) {
        switch (what) {
            case 1001: // 已支付
                setBack(1, orderNo);
                finish();
                break;
            case 1002: // 支付失败
                setBack(2, null);
                finish();
                break;
            case 1003: // 服务器出错，页面已结束，结果已是 3
                finish();
                break;
            case 1006: // 网络断开
                Toast.makeText(this, "网络连接已断开", Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }

    /**
     * Each call replaces the previous result intent, so the last call before finish decides what
     * the caller receives.
     */
    private void setBack(int back, String outTradeNo) {
        Intent data = new Intent();
        data.putExtra("back", back);
        if (outTradeNo != null) {
            data.putExtra("Out_trade_no", outTradeNo);
        }
        setResult(RESULT_OK, data);
    }

    @Override
    public void onBackPressed() {
        // Pressing back counts as a cancel: back 0 replaces the preset 3.
        setBack(0, null);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Set before the interrupt, so a queryPayStatus call that starts after this returns
        // without a request.
        destroyed = true;
        if (worker != null) {
            worker.interrupt();
        }
        super.onDestroy();
    }

    /** 手机支付：手机号、验证码与屏幕数字键盘 */
    void showNextStep() {
        // Clearing the area first leaves exactly one view tagged "phoneNubmer" and one tagged
        // "yzm" for typeKey and submit to find.
        contentLayout.removeAllViews();
        titleView.setText("手机支付");

        EditText phone = createField("phoneNubmer", "请输入手机号", 220);
        phone.setOnFocusChangeListener(new PhoneFieldFocusListener(this, phone));
        phone.setOnClickListener(new PhoneFieldClickListener(this));
        EditText yzm = createField("yzm", "请输入验证码", 340);
        yzm.setOnFocusChangeListener(new CodeFieldFocusListener(this));
        yzm.setOnClickListener(new CodeFieldClickListener(this));
        // The code field starts dimmed while inputFocus is 0, meaning keypad presses go to the
        // phone field.
        yzm.setAlpha(0.5F);
        inputFocus = 0;

        TextView getCode = createButton("获取验证码", 32);
        getCode.setOnFocusChangeListener(new GetCodeFocusListener(this));
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submit reads both fields at click time, so the code request also carries
                // whatever is in the code field, usually empty.
                submit("/dangbei/code");
            }
        });
        contentLayout.addView(getCode, UIFactory.createRelativeLayoutParams(940, 340, 240, 90, true));

        keypadLayout = new LinearLayout(this);
        keypadLayout.setOrientation(LinearLayout.VERTICAL);
        // 10 is the delete key; the last row holds delete and then 0.
        int[][] rows = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}, {10, 0}};
        for (int[] row : rows) {
            LinearLayout line = new LinearLayout(this);
            for (final int key : row) {
                TextView button = createButton(key == 10 ? "删除" : String.valueOf(key), 36);
                button.setId(key);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        typeKey(key);
                    }
                });
                // The delete key is 250 units wide, the width of two digit keys plus their gap:
                // 120 + 10 + 120 = 250.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Axis.scaleX(key == 10 ? 250 : 120), Axis.scaleY(80));
                params.rightMargin = Axis.scaleX(10);
                params.bottomMargin = Axis.scaleY(10);
                line.addView(button, params);
            }
            keypadLayout.addView(line);
        }
        contentLayout.addView(keypadLayout, UIFactory.createRelativeLayoutParams(340, 460, 420, 360, true));

        TextView confirm = createButton("确认支付", 36);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit("/dangbei/phonepay");
            }
        });
        contentLayout.addView(confirm, UIFactory.createRelativeLayoutParams(800, 740, 240, 80, true));

        messageView = new TextView(this);
        messageView.setTextColor(Color.parseColor("#ff8a00"));
        messageView.setTextSize(Axis.scaleY(32) / displayMetrics.scaledDensity);
        contentLayout.addView(messageView, UIFactory.createRelativeLayoutParams(340, 860, 900, 60, true));
        phone.requestFocus();
    }

    /**
     * The tag is how typeKey and submit find the field; the soft keyboard stays off because input
     * comes from the keypad. If the background asset can't be opened the field keeps its default
     * background, and each call replaces bitmap with the latest decoded image.
     */
    private EditText createField(String tag, String hint, int y) {
        EditText field = new EditText(this);
        field.setTag(tag);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setShowSoftInputOnFocus(false);
        field.setTextColor(Color.WHITE);
        field.setTextSize(Axis.scaleY(36) / displayMetrics.scaledDensity);
        try (InputStream in = assets.open("dangbeipay_edit.png")) {
            bitmap = BitmapFactory.decodeStream(in, null, createDecodeOptions(this));
            field.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        } catch (IOException e) {
        }
        contentLayout.addView(field, UIFactory.createRelativeLayoutParams(340, y, 580, 90, true));
        return field;
    }

    /** 数字键盘输入到 inputFocus 所指的输入框：0 手机号，1 验证码；10 为删除 */
    private void typeKey(int key) {
        // Example: "138" with key 5 becomes "1385"; delete on "138" gives "13", and delete on ""
        // leaves "".
        EditText field = (EditText) contentLayout.findViewWithTag(inputFocus == 0 ? "phoneNubmer" : "yzm");
        String text = field.getText().toString();
        if (key == 10) {
            field.setText(text.isEmpty() ? text : text.substring(0, text.length() - 1));
        } else {
            field.setText(text + key);
        }
    }

    /** 把手机号、验证码与订单号发给服务器：获取验证码或确认手机支付 */
    private void submit(final String path) {
        // Both fields are read on the main thread before the worker starts, since views must not
        // be touched off the UI thread.
        final String phone = ((EditText) contentLayout.findViewWithTag("phoneNubmer")).getText().toString();
        final String yzm = ((EditText) contentLayout.findViewWithTag("yzm")).getText().toString();
        new Thread() {
            @Override
            public void run() {
                String message;
                try {
                    JSONObject json = request(path, "phone", phone, "yzm", yzm, "Out_trade_no", orderNo);
                    // msg is preferred, falling back to back's text, so a reply with no msg shows
                    // "null" or the error text.
                    message = json.optString("msg", json.optString("back"));
                    // SUCCESS sends 1001 and REFUND, CLOSED, REVOKED or PAYERROR send 1002; any
                    // other status, or a back other than "null", keeps the page open and shows the
                    // message.
                    if ("null".equals(json.optString("back"))) {
                        String status = json.optString("ZhiFuZhuangTai");
                        if (status.equals("SUCCESS")) {
                            handler.sendEmptyMessage(1001);
                            return;
                        }
                        if (status.equals("REFUND") || status.equals("CLOSED") || status.equals("REVOKED") || status.equals("PAYERROR")) {
                            handler.sendEmptyMessage(1002);
                            return;
                        }
                    }
                } catch (Exception e) {
                    message = "网络错误：" + e.getMessage();
                }
                final String shown = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        messageView.setText(shown);
                    }
                });
            }
        }.start();
    }

    /**
     * inDensity is DENSITY_XHIGH (320 dpi), so on a 480 dpi screen the decoded image is scaled by
     * 480 / 320 = 1.5.
     */
    static BitmapFactory.Options createDecodeOptions(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDensity = DisplayMetrics.DENSITY_XHIGH; // 图片按 1920×1080 设计
        options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        options.inScaled = true;
        return options;
    }

    private static String host() {
        return System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
    }

    /**
     * Connect and read time out after 5 s each; a non-200 status throws IOException "HTTP <code>",
     * and disconnect runs in finally whether or not reading succeeds.
     */
    private static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * params must come in name, value pairs; request("/dangbei/status", "Out_trade_no", "A1",
     * "type", "0") fetches host + "/dangbei/status?Out_trade_no=A1&type=0", with null values sent
     * as empty.
     */
    private static JSONObject request(String path, String... params) throws Exception {
        StringBuilder url = new StringBuilder(host()).append(path);
        for (int i = 0; i < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        // The body is decoded as UTF-8 and must be a JSON object, otherwise JSONException is
        // thrown.
        return new JSONObject(new String(get(url.toString()), "UTF-8"));
    }

    /**
     * decodeByteArray returns null for bytes it can't decode; that becomes an IOException so
     * loadOrder's catch handles it like any other failure.
     */
    private Drawable loadImage(String url) throws IOException {
        byte[] data = get(url);
        Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (image == null) {
            throw new IOException("二维码无法解码");
        }
        return new BitmapDrawable(getResources(), image);
    }
}
