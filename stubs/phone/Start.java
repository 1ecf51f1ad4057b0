package phone;

import static org.robolectric.Shadows.shadowOf;

import ahc.pidev.carlos.audiohovercontroller.R;
import ahc.pidev.carlos.audiohovercontroller.main_package.BackgroundControl;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: the phone boots with the music folder named by the property "music" (by default
 * stubs/music), the launcher opens the main screen, and what the screen and the notification show
 * is printed; a picture of the main screen is saved as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Phone.boot(new File(System.getProperty("music", "stubs/music")));
        Activity main = Phone.launch();

        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(BackgroundControl.NOTIFICATION_ID);
        System.out.println("Song: " + ((TextView) main.findViewById(R.id.song_name)).getText());
        System.out.println("Time left: " + ((TextView) main.findViewById(R.id.song_length)).getText());
        System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));

        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
    }
}
