/*
 * Shows a full-screen dialog listing MP3 audio files found through the MediaStore, lets the user
 * filter them by name, and on a tap stores the picked file in the music table and hands it to the
 * callback. initViews queries the files once into localMusics and gives them to the adapter.
 * dispatchResume then wires the item-click, search and close listeners, so it has to run after
 * initViews, which assigns adapter, searchEdit and closeButton. A search only filters the cached
 * localMusics and never queries again. For any path already in the music table, the stored track
 * name replaces the MediaStore display name.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.emptylistview.EmptySearchView;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.db.bean.MusicBean;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;
import com.talvetra.molive.gui.common.view.edittext.ClearableEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HoneyLocalMusicDialogFragment extends BaseDialogLifeHoldFragment {

  MoliveRecyclerView musicList;
  EditText searchEdit;
  ImageView closeButton;
  /**
   * Holds the last submitted search text; it changes only when the editor action fires.
   */
  String searchKey = "";

  MusicAdapter adapter;

  /**
   * Full unfiltered list, loaded once; search results are built from it, and an empty search puts
   * it back in the adapter.
   */
  List<LocalMusic> localMusics;
  /**
   * Set through setCallBack; while it is null, a tap neither stores anything nor closes the
   * dialog.
   */
  MusicDialogFragment.MusicChangeCallBack callBack;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, com.talvetra.honeyapp.R.style.HoneyFullDialogFragmentStyle);
  }

  @Override @Nullable public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(com.talvetra.honeyapp.R.layout.honey_fragment_music, null);
    getDialog().getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationStyle;
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    getDialog().setCanceledOnTouchOutside(false);
    initViews(view);
    // Runs after initViews because every listener it registers dereferences views and the adapter
    // assigned there.
    dispatchResume();
    return view;
  }

  protected void initViews(View view) {

    // The content resolver query and the per-file existence checks in loadLocalMusic run on the
    // thread that creates the view.
    localMusics = loadLocalMusic(getContext());
    searchEdit = (ClearableEditText) view.findViewById(com.talvetra.honeyapp.R.id.search_edittext);
    searchEdit.setHint(getResources().getString(com.talvetra.honeyapp.R.string.honey_music_search_hint));
    searchEdit.setVisibility(View.VISIBLE);

    closeButton = (ImageView) view.findViewById(com.talvetra.honeyapp.R.id.close_music_btn);
    musicList = (MoliveRecyclerView) view.findViewById(com.talvetra.honeyapp.R.id.music_list);
    musicList.setLayoutManager(new LinearLayoutManager(getContext()));

    adapter = new MusicAdapter();
    musicList.setAdapter(adapter);

    adapter.setData(localMusics);

    musicList.setEmptyView(new EmptySearchView(getActivity()));
    musicList.setAutoShowEmptyView(true);
  }

  @Override public void dismiss() {
    // Hides the search field's soft keyboard before the dialog goes away.
    DeviceInfoUtil.hideKeyboardOfFragment(this);
    super.dismiss();
  }

  protected void dispatchResume() {
    adapter.setItemClickListener(new ItemClickListener() {
      @Override public void onItemClick(View v, int position) {
        if (callBack != null) {
          MusicBean musicBean = new MusicBean();
          // The position refers to whatever list the adapter holds at the time of the tap,
          // filtered or not.
          LocalMusic localMusic = adapter.getItemAt(position);
          // The id is "local" followed by the current time in milliseconds, for example
          // "local12345".
          musicBean.setTrackId("local" + System.currentTimeMillis());
          musicBean.setTrackFilePath(localMusic.filePath);
          musicBean.setTrackName(localMusic.name);
          musicBean.setTrackUrl("");
          musicBean.setModifiedTime(System.currentTimeMillis());
          // The row is inserted before the callback runs, so the next loadLocalMusic finds this
          // path in the table map and shows the stored name.
          DBHelperFactory.getMusicTable().insert(musicBean);
          callBack.onMusicChanged(musicBean, true, 3, false);
          dismiss();
        }
      }
    });
    searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        // Editor actions fire when the keyboard action is submitted, not on each keystroke, so the
        // list only updates on submit.
        searchKey = searchEdit.getText().toString();
        if (searchKey.isEmpty()) {
          DeviceInfoUtil.hideKeyboardOfFragment(HoneyLocalMusicDialogFragment.this);
          adapter.setData(localMusics);
        } else {
          adapter.setData(filterMusic(searchKey, localMusics));
        }
        // Returning false leaves the action to the default handling as well.
        return false;
      }
    });

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });
  }

  public void setCallBack(MusicDialogFragment.MusicChangeCallBack callBack) {
    this.callBack = callBack;
  }

  private List<LocalMusic> filterMusic(String key, List<LocalMusic> sourceData) {
    List<LocalMusic> result = new ArrayList<>();
    for (LocalMusic m : sourceData) {
      // Matching is a case-insensitive substring test, so the key "Love" matches "my lovely
      // song.mp3". Entries with a null or empty name never match.
      if (m != null && !TextUtils.isEmpty(m.name) && m.name.toLowerCase().contains(key.toLowerCase())) {
        result.add(m);
      }
    }
    return result;
  }

  /**
   * 读取 honey 导入的音乐
   *
   * @return key: filePath value: MusicBean
   */
  public static Map<String, MusicBean> getHoneyMusicMap(Context context) {
    // Keys are file paths; loadLocalMusic uses the map to look up stored track names.
    Map<String, MusicBean> map = DBHelperFactory.getMusicTable().getMusicBeansPathMap();
    return map;
  }

  /**
   * Accepts a path only if it has a dot after index 0, the text after the last dot is "mp3" in any
   * case, the duration exceeds 30 seconds and the file exists. For example, "a.MP3" passes at
   * 30001 ms but fails at 30000 ms, and ".mp3" fails because its dot is at index 0.
   */
  public static boolean isValidMusic(LocalMusic s) {
    String path = s.filePath;
    int i = path.lastIndexOf(".");
    if (i <= 0) {
      return false;
    }
    String ext = path.substring(i + 1);
    if (!ext.equalsIgnoreCase("mp3")) {
      return false;
    }
    // Duration is in milliseconds, so the bound is 30000 and a track of exactly 30 seconds is
    // rejected.
    if (s.duration <= 30 * 1000) {
      return false;
    }
    File file = new File(s.filePath);
    if (file.exists()) {
      return true;
    }
    return false;
  }

  /**
   * Builds the list from the MediaStore audio rows flagged as music, keeping only entries that pass
   * isValidMusic.
   * Returns an empty list when the query yields no cursor.
   */
  public static List<LocalMusic> loadLocalMusic(Context context) {
    Map<String, MusicBean> honeyMusicMap = getHoneyMusicMap(context);
    List<LocalMusic> list = new ArrayList<>();
    // The null projection returns every column. The selection IS_MUSIC != "0" keeps only rows
    // flagged as music.
    Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, null);
    if (c != null) {
      while (c.moveToNext()) {
        LocalMusic s = new LocalMusic();
        s.artist = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        if (s.artist == null) {
          s.artist = "";
        }
        // The check is case-sensitive; any artist containing "unknown" is blanked, so bind hides
        // the artist view for that row.
        if (s.artist.contains("unknown")) {
          s.artist = "";
        }
        s.filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        s.duration = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
        s.size = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

        // A stored track name takes priority over the MediaStore display name for the same path.
        if (honeyMusicMap.containsKey(s.filePath)) {
          s.name = honeyMusicMap.get(s.filePath).getTrackName();
        } else {
          s.name = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
        }

        if (isValidMusic(s)) {
          list.add(s);
        }
      }
      // The cursor is closed once every row has been read and filtered.
      c.close();
    }
    return list;
  }

  /**
   * Plain value holder; toString reports the duration in milliseconds and the size in bytes.
   */
  public static class LocalMusic {
    String artist;
    String name;
    String filePath;
    int duration;
    long size;

    @Override public String toString() {
      return "path:" + filePath + ", name:" + name + ", duration:" + duration + "ms" + ", size" + size + "b" + ", artist" + artist;
    }
  }

  public static class MusicAdapter extends BaseRecyclerAdapter<LocalMusic> {
    ItemClickListener itemClickListener;

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return MusicViewHolder.create(parent);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
      // Each bind creates a listener that captures this bind's position, so clicks report the
      // index in the current data.
      musicViewHolder.bind(getItemAt(position), position, new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (itemClickListener != null) {
            itemClickListener.onItemClick(v, position);
          }
        }
      });
    }

    public void setItemClickListener(ItemClickListener l) {
      this.itemClickListener = l;
    }
  }

  public static class MusicViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    TextView artist;

    public MusicViewHolder(View itemView) {
      super(itemView);
      title = (TextView) itemView.findViewById(com.talvetra.honeyapp.R.id.item_name);
      artist = (TextView) itemView.findViewById(R.id.item_artist);
    }

    public void bind(LocalMusic music, int position, View.OnClickListener onClickListener) {
      // Both branches set the visibility, because a recycled holder may still carry the state of
      // an earlier row.
      if (music.artist == null || music.artist.isEmpty()) {
        artist.setVisibility(View.GONE);
      } else {
        artist.setText(music.artist);
        artist.setVisibility(View.VISIBLE);
      }
      title.setText(music.name);
      itemView.setOnClickListener(onClickListener);
    }

    public static MusicViewHolder create(ViewGroup parent) {
      // The view is inflated against the parent with attachToRoot false, so the parent's layout
      // params apply and the RecyclerView itself attaches the row.
      View v = LayoutInflater.from(parent.getContext()).inflate(com.talvetra.honeyapp.R.layout.honey_local_music_list_item, parent, false);
      return new MusicViewHolder(v);
    }
  }

  /**
   * Receives the clicked row view and its adapter position.
   */
  public interface ItemClickListener {
    void onItemClick(View v, int position);
  }
}
