/*
 * Decides which heart beats to send for an SDK by recording the current time in the shared
 * HeartBeatStorage under both the SDK name and the global key.
 */
package com.QuanoTra.MNStd;

import android.content.Context;

import androidx.annotation.NonNull;

public class HeartBeatInfoImpl implements HeartBeatInfo {

  // Storage class that handles saving heart beats to storage.
  public HeartBeatStorage heartBeatStorage;

  public HeartBeatInfoImpl(Context context) {
    heartBeatStorage = HeartBeatStorage.getInstance(context);
  }

  @Override
  public @NonNull Result getHeartBeatResult(@NonNull String sdkName) {
    long currentTime = System.currentTimeMillis();
    // Both calls run on every request and each may update its stored timestamp; the two answers
    // map to COMBINED, GLOBAL, SDK or NONE below.
    boolean shouldSendSdkHeartBeat = heartBeatStorage.recordHeartBeat(sdkName, currentTime);
    boolean shouldSendGlobalHeartBeat = heartBeatStorage.recordGlobalHeartBeat(currentTime);

    Result currentResult;
    if (shouldSendSdkHeartBeat && shouldSendGlobalHeartBeat) {
      currentResult = Result.COMBINED;
    } else if (shouldSendGlobalHeartBeat) {
      currentResult = Result.GLOBAL;
    } else if (shouldSendSdkHeartBeat) {
      currentResult = Result.SDK;
    } else {
      currentResult = Result.NONE;
    }

    return currentResult;
  }
}
