/*
 * Receives subtitle text from an ijk media player and prints each non-null subtitle to standard
 * output with an "IJK_LOG_ subtitle" prefix.
 */
package com.ixridex.master.ijk;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

public class TimedTextListener implements IMediaPlayer.OnTimedTextListener {
    @Override
    public void onTimedText(IMediaPlayer iMediaPlayer, IjkTimedText ijkTimedText) {
        if(ijkTimedText!=null)
            System.out.println("IJK_LOG_ subtitle ========== " +ijkTimedText.getText() );
    }
}
