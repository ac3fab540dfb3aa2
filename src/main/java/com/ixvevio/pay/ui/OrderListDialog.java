/*
 * Shows a full-screen list of stored order numbers and loads each order's details from the server
 * the first time its row is drawn. onCreate reads the numbers from OrderStore and builds the
 * adapter, then buildLayout places the title, count and list in 1920×1080 design pixels that
 * ScreenAdapter scales to the screen. OrderAdapter keeps a per-adapter cache of load states. Each
 * query callback writes into that cache and refreshes the list, so the visible rows rebind from
 * it.
 */
package com.ixvevio.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvevio.pay.TVPayment;
import com.ixvevio.pay.db.OrderStore;
import com.ixvevio.pay.model.OrderInfo;
import com.ixvevio.pay.network.PayApi;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class OrderListDialog extends Dialog {
    /**
     * Created in onCreate before buildLayout, which reads its count for the header text.
     */
    private OrderAdapter adapter;

    public OrderListDialog(Context ctx) {
        super(ctx);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before content is added, and buildLayout is what
        // calls setContentView, so these window calls come first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xfff7f7f7));
        // A raw list whose elements getOrderNo casts to String.
        List orders = OrderStore.getInstance(getContext()).loadOrders();
        adapter = new OrderAdapter(orders);
        buildLayout();
    }

    private void buildLayout() {
        Context ctx = getContext();
        FrameLayout root = new FrameLayout(ctx);
        // The root is sized in design pixels; adaptDialog further down scales it together with the
        // children added here.
        setContentView(root, new FrameLayout.LayoutParams(1920, 1080));
        {
            TextView title = new TextView(ctx);
            title.setIncludeFontPadding(false);
            title.setText("历史订单详情");
            title.setTextColor(0xff666666);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45);
            title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = 60;
            root.addView(title, layoutParams);
        }
        {
            TextView count = new TextView(ctx);
            count.setIncludeFontPadding(false);
            // The count is set once here. Loading details never changes the list size, so it stays
            // correct; for example, three stored numbers give 共计 3 笔订单.
            count.setText(String.format(Locale.getDefault(),
                    "共计 %d 笔订单", this.adapter.getCount()));
            count.setTextColor(0xff666666);
            count.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.topMargin = 83;
            layoutParams.rightMargin = 100;
            root.addView(count, layoutParams);
        }
        {
            ListView orderList = new ListView(ctx);
            orderList.setBackgroundColor(0xffffffff);
            orderList.setDivider(new ColorDrawable(0xfff3f3f3) {
                // This is computed once, when the divider is created. If no screen size has been
                // recorded yet, scaleX returns 63 unchanged. The 63 matches the row padding in
                // OrderItemHolder, so the dividers line up with the row text.
                private int inset = ScreenAdapter.baseInstance.scaleX(63);

                @Override
                public void setBounds(int left, int top, int right, int bottom) {
                    // Narrows the divider on both sides. With an inset of 63 and bounds from 0 to
                    // 1535, the line spans 63 to 1472.
                    super.setBounds(left + inset, top, right - inset, bottom);
                }
            });
            orderList.setDividerHeight(1);
            orderList.setSelector(new ColorDrawable(0x9910aefe));
            orderList.setVerticalScrollBarEnabled(false);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(
                            1535,
                            FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = 210;
            root.addView(orderList, layoutParams);
            // Scales everything under the dialog's content view, this list included. The adapter
            // is set only afterwards, so no rows exist yet; each OrderItemHolder scales its own
            // row when it is built.
            ScreenAdapter.baseInstance.adaptDialog(this);
            orderList.setAdapter(adapter);
        }
    }

    private static class OrderAdapter extends BaseAdapter {
        private List orders;
        /**
         * Maps an order number to one of two values: the same number as a String, which marks a
         * request already sent (pending or failed), or the loaded OrderInfo. A number with no
         * entry has not been requested yet.
         */
        private Map orderCache;

        public OrderAdapter(List orders) {
            this.orders = orders;
            this.orderCache = new HashMap();
        }

        @Override
        public int getCount() {
            // A null list from OrderStore is shown as an empty list.
            return orders != null ? orders.size() : 0;
        }

        public String getOrderNo(int position) {
            // Returns null past the end or when there is no list; getView binds nothing to such a
            // row.
            if (orders == null || position >= orders.size()) return null;
            return (String) orders.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getOrderNo(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderItemHolder holder = null;
            // Reuses a recycled row only if its tag is an OrderItemHolder; otherwise a new holder
            // builds and scales a fresh row.
            if (convertView != null
                    && convertView.getTag() instanceof OrderItemHolder) {
                holder = (OrderItemHolder) convertView.getTag();
            } else {
                holder = new OrderItemHolder(parent.getContext());
                convertView = holder.getRootView();
                convertView.setTag(holder);
            }
            String orderNo = getOrderNo(position);
            if (orderNo != null) {
                Object order = orderCache.get(orderNo);
                if (order instanceof OrderInfo) {
                    bindOrder(holder, (OrderInfo) order);
                } else {
                    // Placeholder text is shown while the order is pending or after a failed load.
                    // Amount and time are cleared because a recycled row may still show another
                    // order's values.
                    holder.setOrderNo(orderNo);
                    holder.setTitle("加载中");
                    holder.setStatus("加载中");
                    holder.amountView.setText("");
                    holder.timeView.setText("");
                    if (order == null) {
                        // mark the order as loading so it is requested only once
                        orderCache.put(orderNo, orderNo);
                        // The callback keeps this number, so the result lands in the right cache
                        // entry even if the row has since been recycled for another order.
                        PayApi.queryOrder(orderNo, TVPayment.getAppKey(),
                                TVPayment.getAppSecret(),
                                new OrderLoadCallback(orderNo));
                    }
                }
            }
            return convertView;
        }

        /**
         * Fills every field from a loaded order. An unpaid status is drawn entirely in a highlight
         * colour; any other status uses the view's own text colour.
         */
        private static void bindOrder(OrderItemHolder holder, OrderInfo order) {
            holder.setTitle(order.title);
            if (order.status == OrderInfo.STATUS_UNPAID) {
                Spannable status = new SpannableString(order.statusText);
                ForegroundColorSpan span =
                        new ForegroundColorSpan(0xfffb9b05);
                status.setSpan(span, 0, status.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.setStatus(status);
            } else {
                holder.setStatus(order.statusText);
            }
            holder.setAmount(order.amount);
            holder.setTime(order.time);
            holder.setOrderNo(order.orderNo);
        }

        /**
         * A non-static inner class, so it can write to its adapter's cache and refresh that
         * adapter.
         */
        private class OrderLoadCallback implements PayApi.PayCallback {
            private String orderNo;

            public OrderLoadCallback(String orderNo) {
                this.orderNo = orderNo;
            }

            /**
             * Replacing the marker with the order makes the next getView for this number bind the
             * details, and notifyDataSetChanged triggers that for the visible rows.
             */
            public void onLoaded(OrderInfo order) {
                orderCache.put(orderNo, order);
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess(Object data) {
                // Expects the payload of a successful query to be an OrderInfo; a non-null payload
                // of any other type throws ClassCastException in the cast.
                onLoaded((OrderInfo) data);
            }

            @Override
            public void onError(int statusCode, String message, Throwable err) {
                // keep the loading mark, so that a failed order is not requested again
                orderCache.put(orderNo, orderNo);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds one row in design pixels and keeps references to its text views, so getView can
     * rebind a recycled row directly.
     */
    private static class OrderItemHolder {
        private View rootView;
        private TextView titleView;
        private TextView statusView;
        private TextView orderNoView;
        private TextView timeView;
        private TextView amountView;

        public OrderItemHolder(Context ctx) {
            ScreenAdapter scrAdapter = ScreenAdapter.baseInstance;
            // The row has two lines: title on the left and status on the right near the top, then
            // order number, time (520 from the left padding) and amount (on the right) all at 158
            // down.
            FrameLayout root = new FrameLayout(ctx);
            root.setPadding(63, 0, 63, 0);
            // adaptView below scales the height of 224. The MATCH_PARENT width is left alone
            // because only positive sizes are scaled.
            root.setLayoutParams(new ListView.LayoutParams(
                    ListView.LayoutParams.MATCH_PARENT,
                    224));
            {
                titleView = new TextView(ctx);
                titleView.setIncludeFontPadding(false);
                titleView.setTextColor(0xff666666);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42);
                titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = 50;
                root.addView(titleView, layoutParams);
            }
            {
                statusView = new TextView(ctx);
                statusView.setIncludeFontPadding(false);
                statusView.setTextColor(0xff8b8b8b);
                statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33);
                statusView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.topMargin = 54;
                root.addView(statusView, layoutParams);
            }
            {
                orderNoView = new TextView(ctx);
                orderNoView.setIncludeFontPadding(false);
                orderNoView.setTextColor(0xff8b8b8b);
                orderNoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33);
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = 158;
                root.addView(orderNoView, layoutParams);
            }
            {
                timeView = new TextView(ctx);
                timeView.setIncludeFontPadding(false);
                timeView.setTextColor(0xff8b8b8b);
                timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33);
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = 520;
                layoutParams.topMargin = 158;
                root.addView(timeView, layoutParams);
            }
            {
                amountView = new TextView(ctx);
                amountView.setIncludeFontPadding(false);
                amountView.setTextColor(0xff8b8b8b);
                amountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33);
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.topMargin = 158;
                root.addView(amountView, layoutParams);
            }
            rootView = root;
            // Runs only when a holder is created, so a recycled row is never scaled a second time.
            scrAdapter.adaptView(rootView);
        }

        public View getRootView() {
            return rootView;
        }

        public void setTitle(CharSequence text) {
            titleView.setText(text);
        }

        public void setStatus(CharSequence text) {
            statusView.setText(text);
        }

        public void setOrderNo(String orderNo) {
            orderNoView.setText(String.format("订单号：%s", orderNo));
        }

        public void setTime(String time) {
            timeView.setText(String.format("时间：%s", time));
        }

        public void setAmount(double amount) {
            // Formats with two decimals in the default locale, so 12.5 shows as 12.50, or as 12,50
            // where the locale uses a decimal comma.
            amountView.setText(String.format(Locale.getDefault(), "金额：%.2f 元", amount));
        }
    }
}
