/*
 * Assigns corner points to quadrant keys around their centroid: 0 top left, 1 top right, 2 bottom
 * left, 3 bottom right, with smaller y counted as top.
 */
package com.ixlazo.opencvlib.utils;

import android.graphics.PointF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PointUtil {
  /**
   * Orders the points so that first quadrant (top left),second quadrant(top right),
   * third quadrant(bottom left),fourth quadrant(bottom right)
   *
   * @param points should has four elements
   */
  public static Map<Integer, PointF> getOrderedPoints(List<PointF> points) {
    // Centroid as the mean of all points; an empty list skips both loops and gives an empty map.
    PointF centerPoint = new PointF();
    int size = points.size();
    for (PointF pointF : points) {
      centerPoint.x += pointF.x / size;
      centerPoint.y += pointF.y / size;
    }

    Map<Integer, PointF> quadrantMap = new HashMap<>();
    for (PointF pointF : points) {
      int quadrantKey = -1;
      // Comparisons are strict, so a point level with the centroid on either axis gets key -1
      // unless that key is already taken.
      if (pointF.x < centerPoint.x && pointF.y < centerPoint.y) {
        quadrantKey = 0;
      } else if (pointF.x > centerPoint.x && pointF.y < centerPoint.y) {
        quadrantKey = 1;
      } else if (pointF.x < centerPoint.x && pointF.y > centerPoint.y) {
        quadrantKey = 2;
      } else if (pointF.x > centerPoint.x && pointF.y > centerPoint.y) {
        quadrantKey = 3;
      }

      // A taken key moves the point to the lowest free key from 0 to 3; for
      // (0,0),(1,1),(2,2),(3,3) the centroid is (1.5,1.5), giving keys 0, 1, 3 and 2.
      if (quadrantMap.containsKey(quadrantKey)) {
        //当X或Y在另一个象限的时候，存在key相同的两个点，但是当这两个点坐标不同的时候，可算出准确的象限。
        //当这两个点坐标相同的时候，如四边形的四个点在一条直线上，无法算出象限，此时需要舍弃其中一个点。
        {
          //确定原来列表中的key值和key的数组
          int[] quadrantKeyArry = {0, 1, 2, 3};
          Set<Integer> quadrantKeys = quadrantMap.keySet();
          //循环找到没有点的象限并返回
          for (int i = 0; i < quadrantKeyArry.length; i++) {
            boolean isContain = false;
            for (Integer key : quadrantKeys) {
              if (key == quadrantKeyArry[i]) {
                isContain = true;
              }
            }
            if (!isContain) {
              quadrantKey = quadrantKeyArry[i];
              break;
            }
          }
        }
      }
      quadrantMap.put(quadrantKey, pointF);
    }
    return quadrantMap;
  }
}
