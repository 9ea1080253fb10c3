/*
 * Reports which kind of heart beat is due for a named SDK, as one of four Result values.
 */
package com.QuanoTra.MNStd;

import androidx.annotation.NonNull;

/**
 * Which heart beats are due for an SDK.
 */
public interface HeartBeatInfo {
    enum Result { NONE, SDK, GLOBAL, COMBINED }

    @NonNull
    Result getHeartBeatResult(@NonNull String sdkName);
}
