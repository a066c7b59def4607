package com.bridevex.ringtones;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bridevex.ringtones.player.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test suite): starts the stub server, opens the
 * launcher under Robolectric, follows it to the main screen and prints what the screen shows,
 * then saves a PNG of it in target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("stub server: " + AppTestSupport.stub().url());
        MainActivity main = AppTestSupport.launch().get();
        RecyclerView rows = main.findViewById(R.id.fragmentContainer).findViewById(R.id.recyclerView);
        AppTestSupport.waitFor(() -> rows == null || rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1);
        System.out.println("offline mode: " + AppState.get().offlineMode);
        System.out.println("title: " + main.getTitle());
        System.out.println("drawer: " + AppTestSupport.rows(main.findViewById(R.id.menu_list)));
        System.out.println("home list: " + (rows == null ? "-" : AppTestSupport.rows(rows)));
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
