/*
 * Records microphone audio to an AMR narrowband file capped at 60 seconds, and plays a file back.
 * Each newRecord call replaces the single recorder field, and stopAndReleaseRecord frees it. While
 * the recorder is live, getVisualizer polls its level. Playback uses a separate player that frees
 * itself when playback completes.
 */
package com.obrevan.leadersgene.coachee.utils;

import android.common.log.Logger;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.IOException;

public class RecordUtility {
    private MediaRecorder recorder = null;
    private MediaPlayer mediaPlayer = new MediaPlayer();

    public void newRecord(String filePath, final OverMaxDurationListener overMaxDurationListener) {
        try {
            if (recorder != null) {
                recorder.release();
            }
            recorder = new MediaRecorder();
            // MediaRecorder needs the source, then the format, then the encoder and output file,
            // all before prepare and start; other orders throw IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1){
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            }else{
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            }
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            // 60000 ms is 60 seconds; on reaching it the recorder stops and reports info code 800,
            // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, which the listener forwards.
            recorder.setMaxDuration(60000);
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == 800) {
                        overMaxDurationListener.overDuration();
                    }
                }
            });
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            Logger.error("RecordUtility", "recorder prepare failed", e);
            recorder.release();
            recorder = null;
        }
    }

    public int getVisualizer() {
        // getMaxAmplitude gives the peak since the previous call, so repeated polling yields the
        // level for each interval.
        return (recorder != null ? recorder.getMaxAmplitude() : 0);
    }

    public void stopAndReleaseRecord() {
        if (recorder != null) {
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    public void playRecord(Context context, String fileName) {
        try {
            // Uses the player created with this object, or a new one after the last was freed.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setDataSource(fileName);
            mediaPlayer.prepare();
            // The listener is set before start, so it is in place when playback ends. Releasing
            // and nulling the player there makes the next call build a fresh one.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
            });
            mediaPlayer.start();
        } catch (IOException e) {
            Logger.error("RecordUtility", "recorder prepare failed", e);
        }
    }
}
