/*
 * Shows videos in a RecyclerView, grouped by date, and tracks which ones the user has picked.
 * setData sorts the videos newest first and labels each one as from the last week, a month of this
 * year, or a month and year. It then builds a flat list of header and item rows, which the adapter
 * reads one row further on than its own positions. Numbered mode keeps each video's 1-based pick
 * order, capped by the device config, and checked mode keeps an unordered set started by a long
 * press. Item holders report taps through a wrapping listener that updates this state before
 * calling the outer listener.
 */
package com.talvetra.honeyapp.gui.video.choose;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.gui.video.select.VideoItemHolder;
import com.talvetra.honeyapp.gui.video.select.VideoItemHolder.VideoFilter;
import com.talvetra.honeyapp.media.device.BeautyDeviceConfig;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;
import com.dorviria.surfaceanimation.gui.screen.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unchecked warnings are suppressed because setData receives a raw List and the namer is cast to
 * GroupNamer<T> inside the data source.
 */
@SuppressWarnings("unchecked")
public class VideoChooseAdapter extends BaseRecyclerAdapter {

    /**
     * Numbered mode keeps a capped pick order, while checked mode keeps an unordered batch set;
     * setMode switches between them.
     */
    public static final int MODE_NUMBERED = 0;
    public static final int MODE_CHECKED = 1;

    public static interface SelectionListener {
        void onItemClicked(int position, VideoInfo videoInfo);

        void onItemLongClicked(int position, VideoInfo videoInfo);

        boolean onSelectionRequested(VideoInfo videoInfo, int mode);

        void onSelectionCancelled(VideoInfo videoInfo, int mode);
    }

    /**
     * The outer listener gets item events after the adapter has updated its own selection state
     * for them.
     */
    SelectionListener listener;
    private Context context;
    /**
     * Loaded in the constructor and indexed by the 0-based Calendar month; getMonthName reloads
     * the array if it is null or empty.
     */
    private String[] monthNames;
    private RecyclerView recyclerView;


    /**
     * Describes a flat row list in which each group gives one header row followed by one row per
     * item.
     */
    public interface GroupedDataSource<T> {
        static final int TYPE_ITEM = 0;
        static final int TYPE_HEADER = 1;

        void setData(List<T> datas, GroupNamer<T> namer);

        int getCountOfType(int type);

        String getGroupName(int position);

        int getItemType(int position);

        T getItem(int position);

        static class DataGroup<T> {
            String groupName;
            List<T> items;

            public DataGroup(String key) {
                this.groupName = key;
                this.items = new ArrayList<>();
            }

            public List<T> getItems() {
                return items;
            }

            public String getName() {
                return groupName;
            }

            public int getSize() {
                return items.size();
            }
        }
    }

    /**
     * Maps an item to its group label; consecutive items with equal labels share one group.
     */
    public static interface GroupNamer<T> {
        String groupNameOf(T data);
    }

    public VideoChooseAdapter(Context context, SelectionListener listener, RecyclerView rv) {
        this.listener = listener;
        this.context = context;
        this.recyclerView = rv;

        monthNames = context.getResources().getStringArray(R.array.honey_time_month);
    }

    /**
     * Pick number of each video in numbered mode, 1-based and kept without gaps: trySelectVideo
     * appends size + 1, and unselectVideo and the record-mode overflow shift later numbers down.
     */
    private Map<VideoInfo, Integer> numberedSelections = new HashMap<>();
    /**
     * Maps each holder to the adapter position it was last bound to in numbered mode; the key is
     * the holder, so a recycled holder overwrites its old entry.
     */
    private Map<VideoItemHolder, Integer> boundHolders = new HashMap<>();
    /**
     * Batch selection for checked mode; it keeps no order.
     */
    private Set<VideoInfo> checkedVideos = new HashSet<>();

    /**
     * Rebinds every remembered holder at its stored position, so pick numbers and the filter
     * change on screen without notifyDataSetChanged.
     */
    public synchronized void refreshBoundHolders() {
        for (Map.Entry<VideoItemHolder, Integer> e : boundHolders.entrySet()) {
            VideoItemHolder holder = e.getKey();
            int index = e.getValue();
            onBindViewHolder(holder, index);
        }
    }

    /**
     * The orientation filter handed to item holders. Each numbered pick sets it to that video's
     * orientation, and it goes back to ALL when no numbered picks are left.
     */
    private VideoFilter selectFilter = VideoFilter.ALL;

    public void setSelectFilter(VideoFilter videoFilter) {
        selectFilter = videoFilter;
    }

    private int selectMode = MODE_NUMBERED;

    private ArrayList<VideoInfo> defaultSelectedList;

    public ArrayList<VideoInfo> getDefaultSelectedList() {
        return defaultSelectedList;
    }

    public void setDefaultSelectedList(ArrayList<VideoInfo> defaultSelectedList) {
        this.defaultSelectedList = defaultSelectedList;
    }

    /**
     * Sums the durations of getSelectedVideos; any exception gives 0 rather than a partial sum.
     */
    public long getTotalDuration() {
        long temp = 0;
        try {
            for (VideoInfo v : getSelectedVideos()) {
                temp += v.getVideoDuration();
            }
        } catch (Exception e) {
            return 0;
        }
        return temp;
    }

    /**
     * Gates only the long-press switch into checked mode.
     */
    private boolean clickEnabled = true;

    public void setClickEnabled(boolean b) {
        clickEnabled = b;
    }

    /**
     * Numbered mode rebuilds pick order by putting each video at slot number - 1; for example
     * {A:2, B:1} becomes [B, A]. Numbers above the map size are dropped and empty slots are
     * skipped, so the result holds no nulls. Checked mode returns the set in its iteration order.
     * Any exception returns an empty list.
     */
    public synchronized List<VideoInfo> getSelectedVideos() {
        List<VideoInfo> result;
        try {
            if (selectMode == MODE_NUMBERED) {
                VideoInfo[] tmp4Sort = new VideoInfo[numberedSelections.size()];
                for (Map.Entry<VideoInfo, Integer> e : numberedSelections.entrySet()) {
                    VideoInfo v = e.getKey();
                    int index = e.getValue() - 1;
                    if (index < numberedSelections.size()) {
                        tmp4Sort[index] = v;
                    }
                }

                result = new ArrayList<>();
                for (int i = 0; i < tmp4Sort.length; i++) {
                    if (tmp4Sort[i] != null) {
                        result.add(tmp4Sort[i]);
                    }
                }
            } else {
                result = new ArrayList<>();
                result.addAll(checkedVideos);
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("select map is ")
                    .append(numberedSelections.size())
                    .append(", values is ");

            for (Map.Entry<VideoInfo, Integer> entry : numberedSelections.entrySet()) {
                VideoInfo info = entry.getKey();
                int index = entry.getValue() - 1;
                sb.append(entry.getValue())
                        .append(",");
            }

            result = new ArrayList<>();
        }

        return result;
    }

    /**
     * Checked-mode add: any fling is halted before the full data-set refresh.
     */
    public void selectVideo(VideoInfo info) {
        info.setSelected(true);
        checkedVideos.add(info);
        recyclerView.stopScroll();
        this.notifyDataSetChanged();
    }

    public void deselectVideo(VideoInfo info) {
        info.setSelected(false);
        checkedVideos.remove(info);
        recyclerView.stopScroll();
        this.notifyDataSetChanged();
    }

    /**
     * Adds a numbered pick while fewer than getMaxFaces are held. The video gets number size + 1,
     * and the filter becomes HORIZONTAL when width exceeds height and VERTICAL otherwise, so a
     * square video counts as vertical. Bound holders are then rebound; only this branch returns
     * true. When the limit is reached, a pick the user made shows a toast with the limit and
     * leaves the video unselected. Any exception shows a failure toast and returns false.
     */
    public synchronized boolean trySelectVideo(VideoInfo info, boolean isAutoByRecord) {
        boolean valid = false;
        try {
            recyclerView.stopScroll();
            if (numberedSelections.size() < BeautyDeviceConfig.getInstance().getMaxFaces()) {
                info.setSelected(true);
                numberedSelections.put(info, numberedSelections.size() + 1);
                if (info.getVideoWidth() > info.getVideoHeight()){
                    selectFilter = VideoFilter.HORIZONTAL;
                }else {
                    selectFilter = VideoFilter.VERTICAL;
                }
                this.refreshBoundHolders();
                valid = true;
            } else {
                info.setSelected(false);
                if (!isAutoByRecord) {
                    MessageToaster.showShortText(context.getResources().getString(R.string.honey_video_select_too_much, BeautyDeviceConfig.getInstance().getMaxFaces()));
                } else {
                    // 录制模式下已选满时，移除最早选中的视频，新视频排到最后
                    info.setSelected(true);

                    // With a max of 3 and A1 B2 C3, A is found as number 1, B and C become 1 and
                    // 2, and the new video takes 3. setValue changes values in place, which
                    // HashMap iteration allows, while the removal waits until after the loop.
                    VideoInfo videoInfo = null;
                    for (Map.Entry<VideoInfo, Integer> entry : numberedSelections.entrySet()) {
                        int sid = entry.getValue();
                        if (sid == 1) {
                            videoInfo = entry.getKey();
                            continue;
                        }

                        entry.setValue(sid - 1);
                    }

                    numberedSelections.remove(videoInfo);
                    numberedSelections.put(info, BeautyDeviceConfig.getInstance().getMaxFaces());
                }
            }
        } catch (Exception e){
            MessageToaster.showResourceShort(R.string.honey_get_video_info_failed);
        }

        return valid;
    }

    /**
     * Removes a numbered pick and closes the gap: with A1 B2 C3, removing B leaves A1 C2. It then
     * tells the outer listener and resets the filter to ALL if no picks remain. Videos not in the
     * map are ignored, and exceptions are swallowed.
     */
    public synchronized void unselectVideo(VideoInfo info) {
        try {
            if (numberedSelections.containsKey(info)) {
                recyclerView.stopScroll();
                info.setSelected(false);
                int removedIndex = numberedSelections.remove(info);
                for (Map.Entry<VideoInfo, Integer> entry : numberedSelections.entrySet()) {
                    int sid = entry.getValue();
                    if (sid > removedIndex) {
                        entry.setValue(sid - 1);
                    }
                }
                listener.onSelectionCancelled(info, selectMode);
                if (numberedSelections.isEmpty()) {
                    selectFilter = VideoFilter.ALL;
                }
                this.refreshBoundHolders();
            }
        } catch (Exception e){}
    }

    /**
     * Clears numbered picks only; the checked set is left as it is.
     */
    public synchronized void clearSelection() {
        for (VideoInfo info : numberedSelections.keySet()) {
            info.setSelected(false);
        }
        numberedSelections.clear();
        selectFilter = VideoFilter.ALL;
        this.refreshBoundHolders();
    }

    public VideoFilter getSelectFilter() {
        return selectFilter;
    }

    /**
     * After new data arrives, each key is swapped for the new list's object with the same video
     * path, keeping its pick number and marking it selected. This way binding finds the same
     * instances the list hands out. Replacements are collected first because removing and putting
     * during iteration over the map would throw ConcurrentModificationException. Keys with no
     * match keep the old object.
     */
    private void refreshSelectedReferences(List<VideoInfo> list) {
        Map<VideoInfo, VideoInfo> needReplace = new HashMap<>();

        for (Map.Entry<VideoInfo, Integer> entry : numberedSelections.entrySet()) {
            VideoInfo keyVideo = entry.getKey();
            for (VideoInfo info : list) {
                if (info.getVideoPath().equals(keyVideo.getVideoPath())) {
                    needReplace.put(keyVideo, info);
                    break;
                }
            }
        }

        for (Map.Entry<VideoInfo, VideoInfo> entry : needReplace.entrySet()) {
            VideoInfo oldV = entry.getKey();
            VideoInfo newV = entry.getValue();
            int id = numberedSelections.remove(oldV);
            numberedSelections.put(newV, id);
            newV.setSelected(true);
        }
    }

    @Override
    public void setData(List datas) {
        // Base data goes in first, then selection references are moved to the new objects, then
        // rows are regrouped; the regrouping sorts the given list in place.
        super.setData(datas);
        refreshSelectedReferences(datas);
        dataSource.setData(datas, new GroupNamer<VideoInfo>() {
            @Override
            public String groupNameOf(VideoInfo data) {
                // A null entry gets an empty label.
                String temp;
                if (data == null) {
                    temp = "";
                } else {
                    Date an = new Date(data.getVideoDateAdded());
                    Calendar videoCalendar = Calendar.getInstance();
                    videoCalendar.setTime(an);

                    Date cc = new Date(System.currentTimeMillis());
                    Calendar nowCalendar = Calendar.getInstance();
                    nowCalendar.setTime(cc);
                    // The week test runs first: a video added 3 days ago gets the last-days label
                    // even across a year boundary. A video added 10 days ago in the current year
                    // gets its month name, and one from an earlier year gets a year-month label.
                    if (System.currentTimeMillis() - an.getTime() < ONE_WEEK_MILLIS) {
                        temp = DeviceInfoUtil.getStringRes(R.string.honey_time_last_days);
                    } else if (videoCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
                        temp = getMonthName(videoCalendar.get(Calendar.MONTH));
                    } else {
                        temp = formatYearMonth(videoCalendar.get(Calendar.YEAR), videoCalendar.get(Calendar.MONTH));
                    }
                }
                return temp;
            }
        });
    }

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; the long factor makes the last multiplication use
     * long arithmetic.
     */
    private final static long ONE_WEEK_MILLIS = 7 * 24 * 60 * 60 * 1000L;

    /**
     * rows holds one (type, group label) pair per row, and groups holds the items in the same
     * order, so getItem can count through the groups to reach a row.
     */
    private class VideoChooseGroupedDataSource<T> implements GroupedDataSource<VideoInfo> {
        private List<VideoInfo> sortedVideos = new ArrayList<>();
        private List<DataGroup<VideoInfo>> groups = new ArrayList<>();
        private List<Pair<Integer, String>> rows = new ArrayList<>();

        private GroupNamer<T> groupNamer;

        @Override
        public void setData(List<VideoInfo> datas, GroupNamer<VideoInfo> namer) {
            sortedVideos.clear();
            sortedVideos.addAll(sortNewestFirst(datas));
            groups.clear();
            rows.clear();

            groupNamer = (GroupNamer<T>) namer;

            for (VideoInfo v : sortedVideos) {
                String name = namer.groupNameOf(v);
                addToGroup(name, v);
            }
        }

        /**
         * A new group starts when there are no groups or the last group's label differs. For
         * example, labels X, X, Y give rows H(X), I, I, H(Y), I. A label that comes back after a
         * different one starts a second group with its own header.
         */
        private void addToGroup(String groupName, VideoInfo video) {

            if (groups.isEmpty() || !groups.get(groups.size() - 1).getName().equals(groupName)) {
                DataGroup<VideoInfo> group = new DataGroup<>(groupName);

                group.getItems().add(video);
                groups.add(group);
                rows.add(new Pair<>(TYPE_HEADER, groupName));
            } else if (groups.get(groups.size() - 1).getName().equals(groupName)) {
                groups.get(groups.size() - 1).items.add(video);
            }

            rows.add(new Pair<>(TYPE_ITEM, groupName));
        }

        /**
         * Nulls go last and a larger date-added value comes first; Collections.sort is stable, so
         * equal dates keep their input order.
         */
        private List<VideoInfo> sortNewestFirst(List<VideoInfo> datas) {
            Collections.sort(datas, new Comparator<VideoInfo>() {
                @Override
                public int compare(VideoInfo lhs, VideoInfo rhs) {

                    if (lhs == null && rhs == null) {
                        return 0;
                    } else if (lhs == null) {
                        return 1;
                    } else if (rhs == null) {
                        return -1;
                    } else {
                        return compareByDateAdded(lhs, rhs);
                    }
                }

                public int compareByDateAdded(VideoInfo lhs, VideoInfo rhs) {
                    if (lhs.getVideoDateAdded() > rhs.getVideoDateAdded()) {
                        return -1;
                    } else if (lhs.getVideoDateAdded() == rhs.getVideoDateAdded()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }

            });


            return datas;
        }

        @Override
        public int getItemType(int position) {
            return rows.get(position).first;
        }

        /**
         * Takes an adapter position; the + 1 maps it to the row, which for a header row holds that
         * header's label.
         */
        @Override
        public String getGroupName(int position) {
            return rows.get(position + 1).second;
        }

        /**
         * The row index here is adapter position + 1. index becomes the exclusive end of each
         * group's rows. For group sizes 3 and 2 and row 5, the first group ends at 4, which is not
         * above 5, and the second ends at 7; 5 - (7 - 2) = 0 gives the second group's first video.
         * Header rows return null.
         */
        @Override
        public VideoInfo getItem(int row) {
            VideoInfo result = null;
            if (getItemType(row) == TYPE_ITEM) {
                int index = 0;
                for (DataGroup<VideoInfo> group : groups) {
                    index += group.getSize() + 1;
                    if (row < index) {
                        result = group.getItems().get(row - (index - group.getSize()));
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * Number of headers for TYPE_HEADER, otherwise number of items
         */
        @Override
        public int getCountOfType(int type) {
            return type == TYPE_HEADER ? groups.size() : sortedVideos.size();
        }
    }

    /**
     * month is 0-based from Calendar. Chinese locales get the year, the month number month + 1 and
     * their resource words, while others get "MonthName, year".
     */
    public String formatYearMonth(int year, int month) {
        String language = DeviceInfoUtil.getLanguageCode();
        if (language.contains("zh")) {
            return year + " " + DeviceInfoUtil.getStringRes(R.string.honey_time_year) + "  " + (month + 1) + " " + DeviceInfoUtil.getStringRes(R.string.honey_month);
        } else {
            return getMonthName(month) + ", " + year;
        }
    }

    /**
     * Returns an empty string for a month index past the array's end.
     */
    public String getMonthName(int month) {
        if (monthNames == null || monthNames.length <= 0) {
            monthNames = DeviceInfoUtil.getAppResources().getStringArray(R.array.honey_time_month);
        }
        return month >= monthNames.length ? "" : monthNames[month];
    }

    private final GroupedDataSource<VideoInfo> dataSource = new VideoChooseGroupedDataSource<VideoInfo>();

    /**
     * Adapter positions sit one below row indexes because row 0, the first group's header, is
     * never shown; header positions give null.
     */
    public VideoInfo getVideoAt(int position) {
        return getItemViewType(position) == GroupedDataSource.TYPE_ITEM ? dataSource.getItem(position + 1) : null;
    }

    @Override
    public Object getItemAt(int position) {
        return getVideoAt(position);
    }

    /**
     * Switching to numbered mode deselects and clears the checked set, while switching to checked
     * mode leaves numbered picks in place. Setting the current mode does nothing.
     */
    public void setMode(int mode) {
        if (selectMode != mode) {
            selectMode = mode;
            if (mode == MODE_NUMBERED) {
                for (VideoInfo info : checkedVideos) {
                    info.setSelected(false);
                }
                checkedVideos.clear();
            }
            this.notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == GroupedDataSource.TYPE_ITEM ?
                new VideoItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_listitem_for_video_choose, parent, false), new SelectionListener() {
                    @Override
                    public boolean onSelectionRequested(VideoInfo videoInfo, int mode) {
                        if (mode == MODE_NUMBERED) {
                            return listener != null && trySelectVideo(videoInfo, false) && listener.onSelectionRequested(videoInfo, mode);
                        } else {
                            if (listener != null) {
                                selectVideo(videoInfo);
                                listener.onSelectionRequested(videoInfo, mode);
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }

                    @Override
                    public void onSelectionCancelled(VideoInfo videoInfo, int mode) {
                        if (mode == MODE_NUMBERED) {
                            if (listener != null) {
                                unselectVideo(videoInfo);
                            }
                        } else {
                            if (listener != null) {
                                deselectVideo(videoInfo);
                                listener.onSelectionCancelled(videoInfo, mode);
                            }
                        }
                    }

                    @Override
                    public void onItemClicked(int position, VideoInfo item) {
                        if (listener != null) {
                            listener.onItemClicked(position, item);
                        }
                    }

                    @Override
                    public void onItemLongClicked(int position, VideoInfo item) {
                        if (clickEnabled) {
                            if (selectMode == MODE_NUMBERED) {
                                selectVideo(item);
                                setMode(MODE_CHECKED);
                                if (listener != null) {
                                    listener.onItemLongClicked(position, item);
                                }
                            }
                        }
                    }
                }, context) :
                new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_list_item_video_month_header, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Exceptions are logged so that one bad row does not stop binding.
            if (getItemViewType(position) == GroupedDataSource.TYPE_ITEM) {
                VideoInfo video = getVideoAt(position);
                ((VideoItemHolder) holder).setSelectMode(selectMode);


                if (selectMode == MODE_NUMBERED) {
                    // 0 marks a video that has not been picked.
                    int temp = numberedSelections.containsKey(video) ? numberedSelections.get(video) : 0;

                    ((VideoItemHolder) holder).setVideoFilter(selectFilter);
                    ((VideoItemHolder) holder).setSelectIndex(temp);
                    // Only numbered-mode binds are remembered, since only numbered changes rebind
                    // through refreshBoundHolders.
                    boundHolders.put((VideoItemHolder) holder, position);
                    ((VideoItemHolder) holder).bind(getVideoAt(position), position);
                } else {
                    ((VideoItemHolder) holder).setBatchSelected(checkedVideos.contains(getVideoAt(position)));
                    ((VideoItemHolder) holder).bind(getVideoAt(position), position);
                }
            } else if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).setGroupName(dataSource.getGroupName(position));
                ((HeaderViewHolder) holder).setHeight(DensityUtils.dpToPx(context, 66.0F));
            }
        } catch (Exception e) {
            Log.e("tag", e.getMessage(), e);
        }
    }

    public int getMode() {
        return selectMode;
    }

    /**
     * Holder for group header rows; binding sets the label and a 66 dp height.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView groupNameView;
        private View itemView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            groupNameView = (TextView) this.itemView.findViewById(R.id.group_name);
        }

        public void setHeight(int height) {
            // Edits the existing layout params object in place.
            itemView.getLayoutParams().height = height;
        }

        public void setGroupName(String name) {
            groupNameView.setText(name);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Adds 1 to skip row 0, the first group's header.
        return dataSource.getItemType(position + 1);
    }

    @Override
    public int getItemCount() {
        // One less than the row count because row 0 is skipped; with no videos at all this comes
        // to 0.
        return Math.max(0, dataSource.getCountOfType(GroupedDataSource.TYPE_HEADER) + dataSource.getCountOfType(GroupedDataSource.TYPE_ITEM) - 1);
    }

    public SelectionListener getItemSelectedListener() {
        return listener;
    }

    public void setItemSelectedListener(SelectionListener itemSelectedListener) {
        this.listener = itemSelectedListener;
    }
}
