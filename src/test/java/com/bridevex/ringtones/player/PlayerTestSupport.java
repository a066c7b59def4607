package com.bridevex.ringtones.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.bridevex.ringtones.model.AudioFormat;
import com.bridevex.ringtones.model.MediaInfo;
import com.bridevex.ringtones.model.SizedStream;
import com.bridevex.ringtones.model.StreamType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** The player service wired as Android would bind and start it, and downloaded files to play. */
final class PlayerTestSupport {
    private PlayerTestSupport() {
    }

    /** Creates the service and lets bindService reach its binder. */
    static BackgroundPlayer service() {
        Application app = RuntimeEnvironment.getApplication();
        BackgroundPlayer service = Robolectric.buildService(BackgroundPlayer.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundPlayer.class), service.onBind(new Intent()));
        return service;
    }

    /** Delivers the start intents QueueHelper sent to the service. */
    static void deliverStarts(BackgroundPlayer service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** Downloaded files (five seconds of 8 kHz 16-bit mono PCM in WAV each) as the file list holds them. */
    static List<MediaInfo> downloadedFiles(int count) throws IOException {
        List<MediaInfo> infos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = File.createTempFile("tone" + i, ".wav");
            writeWav(file, 8000 * 5);
            MediaInfo info = new MediaInfo(StreamType.AUDIO_STREAM, "file" + i, "Tone " + i);
            info.getAudioStreams().add(new SizedStream(file.getAbsolutePath(), AudioFormat.MP3, 250, null));
            info.setType(StreamType.FILE);
            info.setArtist("Artist " + i);
            info.setDuration(5);
            infos.add(info);
        }
        return infos;
    }

    private static void writeWav(File file, int samples) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(i * 2 * Math.PI * 440 / 8000) * 8000));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }
}
