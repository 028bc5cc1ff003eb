/*
 * Wraps Collections.binarySearch so that it returns the index of the largest element not greater
 * than the key in a sorted list.
 */
package com.dorviria.mcamera.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 集合工具类
 * Filename: com.dorviria.mcamera.util.CollectionsUtils
 */

public class CollectionsUtils {
  /**
   * 二分查找理论左投影，当元素不存在时，返回的是原数组左边元素的下标
   * 例如原数组{1,2,3,5,7}, 当key=10时返回4（超出上界返回上界）， 当key=6时返回3（存在下标为3的左边），当key=-2返回-1（不存在0下标左边元素）
   */
  public static <T> int binaryLeftSearch(List<? extends T> list, T key, Comparator<? super T> c) {
    int index = Collections.binarySearch(list, key, c);
    if (Math.abs(index) > list.size()) {  // 若超出上界，返回上界
      index = list.size() - 1;
    } else if (index < 0) {                            // 若在中途，返回左边元素
      // binarySearch returns minus the insertion point minus one, so key 6 in {1,2,3,5,7} gives
      // -5, which becomes index 3.
      index = -index-2;
    }
    return index;
  }
}
