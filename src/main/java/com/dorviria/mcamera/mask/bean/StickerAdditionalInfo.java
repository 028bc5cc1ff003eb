/*
 * Holds the two integers Gson reads from a sticker's additionalInfo JSON object, binding the keys
 * gameScore and soundPitchShift to fields exposed through plain getters and setters.
 */
package com.dorviria.mcamera.mask.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 类描述:定义stiker.json中additionalInfo字段
 *<p>
 */
public class StickerAdditionalInfo {

  @SerializedName("gameScore")
  private int gameScore;

  @SerializedName("soundPitchShift")
  private int soundPitchShift;

  public int getGameScore() {
    return gameScore;
  }

  public void setGameScore(int gameScore) {
    this.gameScore = gameScore;
  }

  public int getSoundPitchShift() {
    return soundPitchShift;
  }

  public void setSoundPitchShift(int soundPitchShift) {
    this.soundPitchShift = soundPitchShift;
  }
}
