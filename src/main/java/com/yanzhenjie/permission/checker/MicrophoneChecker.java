/*
 * Tests microphone access by building an AudioRecord from the first configuration the device
 * accepts, starting it, and writing one buffer read from it into a temporary cache file. Reaching
 * the write returns true. A missing configuration, an uninitialized recorder or any thrown error
 * falls back to true only when the device has no microphone feature. The finally blocks are nested
 * so that a failing close still lets the file be deleted and the recorder released.
 */
package com.yanzhenjie.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>Recorder.</p>
 */
class MicrophoneChecker implements PermissionTest {

    private Context context;

    MicrophoneChecker(Context context) {
        this.context = context;
    }

    @Override
    public boolean test() {
        File file = null;
        FileOutputStream fos = null;
        AudioRecord audio = null;
        try {
            int[] config = findAudioConfig();
            // When no rate, channel and format combination is accepted, the outcome depends only
            // on whether the device has a microphone.
            if (config == null)
                return !hasMicrophone(context);

            audio = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    config[0], config[1], config[2], config[3]);
            if (audio.getState() != AudioRecord.STATE_INITIALIZED)
                return !hasMicrophone(context);

            // A new recorder that is not in the stopped state is treated as a pass instead of
            // being probed further.
            if (audio.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED)
                return true;

            audio.startRecording();
            // If startRecording() does not reach the recording state, the check still passes.
            if (audio.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
                return true;

            File tempDir = new File(context.getCacheDir(), "_andpermission_audio_record_test_");
            tempDir.mkdirs();
            // The file is named after the current time in milliseconds and placed in a dedicated
            // cache subfolder, which the cleanup below deletes from.
            file = new File(tempDir, Long.toString(System.currentTimeMillis()));
            if (file.exists())
                file.createNewFile();

            fos = new FileOutputStream(file);

            byte[] b = new byte[config[3]];
            // read() returns the number of bytes read, and that number is used as the write
            // length. A negative error code makes write() throw, which sends control to the catch
            // and then to the hasMicrophone fallback.
            fos.write(b, 0, audio.read(b, 0, config[3]));
            fos.flush();

            return true;
        } catch (Throwable ignored) { /* no-op */ } finally {
            try {
                try {
                    if (fos != null) {
                        fos.close();
                        fos = null;
                    }
                } catch (IOException ignored) { /* no-op */ } finally {
                    if (file != null && file.exists()) {
                        file.delete();
                        file = null;
                    }
                }
            } finally {
                if (audio != null) {
                    audio.release();
                    audio = null;
                }
            }
        }
        try {
            return !hasMicrophone(context);
        } finally {
            try {
                try {
                    if (fos != null) {
                        fos.close();
                        fos = null;
                    }
                } catch (IOException ignored) { /* no-op */ } finally {
                    if (file != null && file.exists()) {
                        file.delete();
                        file = null;
                    }
                }
            } finally {
                if (audio != null) {
                    audio.release();
                }
            }
        }
    }

    private static boolean hasMicrophone(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * The rates are tried in ascending order, and the first one with an accepted channel and
     * format wins.
     */
    private static final int[] sampleRates = new int[] {8000, 11025, 22050, 44100};

    /**
     * Loops over the rates, then mono before stereo, then 8-bit before 16-bit, and returns {rate,
     * channel, format, minBufferSize} for the first combination whose minimum buffer size is not
     * ERROR_BAD_VALUE. For example, if 8000 Hz mono 8-bit is accepted, it returns {8000,
     * CHANNEL_IN_MONO, ENCODING_PCM_8BIT, size}. It returns null when nothing is accepted.
     */
    private static int[] findAudioConfig() {
        for (int rate : sampleRates) { // add the rates you wish to check against
            int[] channelConfigs = {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO};
            for (int pc = 0; pc < 2; pc++) {
                int channelConfig = channelConfigs[pc];

                int[] audioFormats = {AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT};
                for (int pf = 0; pf < 2; pf++) {
                    int audioFormat = audioFormats[pf];

                    int bufferSize = AudioRecord.getMinBufferSize(rate,
                            channelConfig, audioFormat);
                    if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                        return new int[]{rate, channelConfig, audioFormat, bufferSize};
                    }
                }
            }
        }
        return null;
    }
}
