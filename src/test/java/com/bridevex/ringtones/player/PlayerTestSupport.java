package com.bridevex.ringtones.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import com.bridevex.ringtones.model.AudioFormat;
import com.bridevex.ringtones.model.MediaInfo;
import com.bridevex.ringtones.model.SizedStream;
import com.bridevex.ringtones.model.StreamType;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.util.MimeTypes;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    /**
     * Runs the main looper task by task until a tap has sent a queue to the service, then delivers
     * the starts while the screen's bind is still pending, as a device does (its onStartCommand runs
     * before onServiceConnected). Robolectric lists bind intents among the started ones too.
     */
    static void deliverStartsOfTap(BackgroundPlayer service) {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 1000 && shadowOf(app).getAllStartedServices().stream()
                .noneMatch(intent -> intent.hasExtra(BackgroundPlayer.EXTRA_QUEUE)); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        deliverStarts(service);
    }

    /**
     * Gives the media codec shadows an MP3 decoder, as a device has: each frame in gives a frame
     * of silent 16-bit PCM out (1152 samples a channel for MPEG-1, 576 otherwise).
     */
    static void mp3Decoder() {
        int[] channels = {2};
        ShadowMediaCodec.addDecoder("fake.mp3.decoder", new ShadowMediaCodec.CodecConfig(16 * 1024, 1152 * 2 * 2,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        if (in.remaining() >= 4) {
                            int samples = (in.get(in.position() + 1) & 0x18) == 0x18 ? 1152 : 576;
                            out.put(new byte[samples * channels[0] * 2]);
                        }
                        in.position(in.limit());
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        channels[0] = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                }));
        MediaFormat format = MediaFormat.createAudioFormat(MimeTypes.AUDIO_MPEG, 44100, 2);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).build()).build());
    }

    /**
     * Runs the main looper, moving the clock on (the player's thread waits on it), until the
     * condition holds or thirty seconds pass; true when it held.
     */
    static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** What the player last told a screen. */
    static class Recorder implements PlaybackEvents.PlaybackListener {
        volatile int state;
        volatile int repeatMode;
        volatile boolean shuffle;
        volatile MediaInfo track;
        volatile boolean closed;

        @Override
        public void onPlaybackStateChanged(int state, int repeatMode, boolean shuffle, PlaybackParameters parameters) {
            this.state = state;
            this.repeatMode = repeatMode;
            this.shuffle = shuffle;
        }

        @Override
        public void updatePlaybackProgress(int progress, int duration, int buffered) {
        }

        @Override
        public void onTrackChanged(MediaInfo item) {
            track = item;
        }

        @Override
        public void onTrackStateChanged(MediaInfo info, int state, int progress) {
        }

        @Override
        public void onPlayerServiceClosed() {
            closed = true;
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
