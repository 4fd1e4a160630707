/*
 * Starts with a two-entry frame table, start index 1, two frames to play and a delay of 33, which
 * updateAnimPostDelayTime overwrites.
 */
package com.ixlalor.systemui.biometrics;

/** Plays SystemUI's frame animation helper with its own frame table. */
public class OpFrameAnimationHelper {
    public int[] mFrames = {101, 102};
    public int mStartFrameIndex = 1;
    public int mPlayFrameNum = 2;
    public long mAnimPostDelayTime = 33;

    public void updateAnimPostDelayTime(long delay) {
        mAnimPostDelayTime = delay;
    }
}
