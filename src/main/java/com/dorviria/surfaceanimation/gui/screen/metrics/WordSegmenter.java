/*
 * Returns a one-element list holding the input string as its only segment. initAsync starts a
 * named background thread that enters and leaves initLock and then sets the initialized flag;
 * segment skips the lock once that flag is set and otherwise calls singleWord inside it, with the
 * same result either way.
 */
package com.dorviria.surfaceanimation.gui.screen.metrics;

import java.util.ArrayList;
import java.util.List;

/**
 * NLP相关的工具方法集
 */
public class WordSegmenter {

  private static final int SEGMENT_LIMIT = 5;
  private static final String TAG = "NLPUtils";

  private static final Object initLock = new Object();
  private static boolean initialized = false;

  /**
   * 在后台线程中完成初始化并设置初始化标记
   */
  public static void initAsync() {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        synchronized (initLock) {
        }
        initialized = true;
      }
    });

    thread.setName("NLPUtils init");

    thread.start();
  }

  /**
   * 分词，当前直接返回只含原字符串的列表
   */
  public static List<String> segment(String str) {
    if (initialized) {
      return singleWord(str);
    } else {
      synchronized (initLock) {
        return singleWord(str);
      }
    }
  }

  private static List<String> singleWord(String str) {
    List<String> list = new ArrayList<String>();
    list.add(str);

    return list;
  }
}
