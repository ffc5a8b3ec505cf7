/*
 * Builds the channel picker: a ListView of the channels from ChannelPageController, each row with
 * icon, name, optional description and mark, and a checkbox showing the current choice. The
 * constructor binds the controller and inflates the layout. A tap sets selectedChannel, refreshes
 * the rows and notifies the OnChannelSelectedListener. The row list is the same instance as the
 * controller's channelList, read once in initView, so changes made to it elsewhere appear on the
 * next refresh. The ListView is sized to fit every row, so it doesn't scroll by itself.
 */
package com.baidu.platformsdk.pay.channel.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.PayHost;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.ui.PayPanel.OnChannelSelectedListener;
import com.baidu.platformsdk.res.ResourceIds;

import java.util.List;

@SuppressLint("NewApi")
public class ChannelListView {

    /**
     * Serves rows straight from the outer channels list and reuses rows through ChannelViewHolder.
     */
    private class ChannelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return getChannel(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChannelViewHolder holder;
            // New rows are inflated and their child views looked up once, then kept in the tag so
            // recycled rows skip findViewById.
            if (convertView == null) {
                convertView =
                    LayoutInflater.from(context).inflate(
                            ResourceIds.getLayoutId(context, "bdp_paycenter_paymode_item"), null);

                holder = new ChannelViewHolder();

                holder.markView = (ImageView) convertView.findViewById(ResourceIds.getId(context, "bdp_paycenter_iv_payment_ic_mark"));
                holder.iconView = (ImageView) convertView.findViewById(ResourceIds.getId(context, "bdp_paycenter_iv_payment_icon"));
                holder.nameView = (TextView) convertView.findViewById(ResourceIds.getId(context, "bdp_paycenter_tv_payment_text"));
                holder.descView = (TextView) convertView.findViewById(ResourceIds.getId(context, "bdp_paycenter_tv_specialofferdesc_text"));
                holder.checkBox = (CheckBox) convertView.findViewById(ResourceIds.getId(context, "bdp_checkbox_paychannel"));

                convertView.setTag(holder);
            } else {
                holder = (ChannelViewHolder) convertView.getTag();
            }

            PayChannel channel = channels.get(position);

            holder.iconView.setImageResource(ResourceIds.getDrawableId(context, getIconKey(position)));
            holder.nameView.setText(getChannelName(position));

            String channelDesc = getChannelDesc(position);
            // The description and mark views are made visible only when there is text or a
            // non-zero icon resource, and hidden otherwise, since a recycled row may show them.
            if (!TextUtils.isEmpty(channelDesc)) {
                holder.descView.setText(channelDesc);
                holder.descView.setVisibility(View.VISIBLE);
            } else {
                holder.descView.setVisibility(View.GONE);
            }

            int markIcon = getMarkIconRes(position);
            if (markIcon != 0) {
                holder.markView.setImageResource(markIcon);
                holder.markView.setVisibility(View.VISIBLE);
            } else {
                holder.markView.setVisibility(View.GONE);
            }

            // Selection is matched by identity, so the selected channel must be the same object as
            // the list entry. It gets a checked box and a light blue background; every other row
            // is white.
            if (channel == getSelectedChannel()) {
                holder.checkBox.setChecked(true);
                convertView.setBackgroundColor(Color.parseColor("#dbf1ff"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.checkBox.setChecked(false);
            }

            return convertView;
        }

        public PayChannel getChannel(int index) {
            return channels.get(index);
        }

        public String getIconKey(int index) {
            PayChannel channel = channels.get(index);
            return ChannelIcons.getIconName(channel.getId());
        }

        public String getChannelName(int index) {
            PayChannel channel = channels.get(index);
            return channel.getName();
        }

        public String getChannelDesc(int index) {
            PayChannel channel = channels.get(index);
            return channel.getDescription();
        }

        public int getMarkIconRes(int index) {
            PayChannel channel = channels.get(index);
            return ChannelIcons.getMarkIconRes(context, channel);
        }
    }

    private PayHost host;

    private Context context;

    private ChannelPageController controller;

    private ListView listView;

    /**
     * Copied from canSkipSelection when bound and not updated later.
     */
    private boolean autoPayEnabled;

    /**
     * Set by bind; the constructor always passes 2.
     */
    private int selectionMode = 2;

    private OnChannelSelectedListener selectionListener;

    private ChannelAdapter adapter;

    private PayChannel selectedChannel;

    private List<PayChannel> channels;

    private View rootView;

    private boolean loaded = false;

    public ChannelListView(PayHost host, ChannelPageController controller, OnChannelSelectedListener selectionListener) {
        this.host = host;
        this.selectionListener = selectionListener;
        context = host.getContext();

        bind(controller, 2);

        initView();
    }

    private void bind(ChannelPageController controller, int selectionMode) {
        this.controller = controller;
        this.selectionMode = selectionMode;
        this.autoPayEnabled = controller.canSkipSelection();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(
                    ResourceIds.getLayoutId(context, "bdp_paycenter_layout_channel_new"), null);
        listView =
            (ListView) rootView.findViewById(ResourceIds.getId(context, "bdp_lv_paychannel"));

        // Shares the controller's list rather than copying it.
        channels = controller.getChannelList();

        adapter = new ChannelAdapter();
        listView.setAdapter(adapter);
        measureListHeight(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a null or empty list, since the list is shared and the
                // controller's reset can empty it.
                if (channels == null || channels.isEmpty()) {
                    return;
                }
                selectedChannel = channels.get(position);
                selectChannel(selectedChannel);

                adapter.notifyDataSetChanged();

                if (selectionListener != null) {
                    // The listener gets null as its first argument and the chosen channel as its
                    // second.
                    selectionListener.onChannelSelected(null, selectedChannel);
                }
            }

        });
    }

    public View getView() {
        // Inflates on first use; normally the constructor has already done so.
        if (rootView == null) {
            initView();
        }
        return rootView;
    }

    public void measureListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        // Measures every row with an unspecified size (spec 0) and sets the ListView's height to
        // their sum plus the dividers between them, so all rows show at once. For example, three
        // rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px.
        int count = adapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public void selectChannel(PayChannel channel) {
        selectedChannel = channel;
        adapter.notifyDataSetChanged();
    }

    public PayChannel getSelectedChannel() {
        return selectedChannel;
    }

    /**
     * Holds a row's child views so getView can rebind recycled rows without looking them up again.
     */
    private class ChannelViewHolder {
        private ImageView markView;
        private ImageView iconView;
        private TextView nameView;
        private TextView descView;
        private CheckBox checkBox;
    }
}
