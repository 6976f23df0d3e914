package com.prilaro.telcellpassatiempo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.prilaro.telcellpassatiempo.Activities.LoginActivity;
import com.prilaro.telcellpassatiempo.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric, the host, against the backend stand-in: `mvn test -Dtest=Start`
 * (add -Dmsisdn=5512345678 for a number that the carrier's network adds). Prints where the app
 * landed and saves a screenshot in target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        String msisdn = System.getProperty("msisdn");
        Activity landed = msisdn == null ? launch(null, LoginActivity.class) : launch(msisdn, MainActivity.class);
        settle();
        View root = landed.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Landed on " + landed.getClass().getSimpleName() + ": " + texts(root));
        System.out.println("Screenshot: target/screen.png");
    }
}
