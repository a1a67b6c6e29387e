package th.co.jalnevia.vpn4game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import th.co.jalnevia.vpn4game.backend.BackendServer;
import th.co.jalnevia.vpn4game.login.LoginActivity;

/**
 * Starts the app as Android would: the backend stand-in, then the launcher activity. Prints the
 * texts on the screen and saves a screenshot to target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The backend is stopped in finally, so the port is freed even when setup or drawing
        // throws.
        BackendServer backend = BackendServer.start(8080);
        try {
            Activity activity = Robolectric.setupActivity(LoginActivity.class);
            View root = activity.getWindow().getDecorView();
            print(root);

            // Sized from the decor view as setup laid it out; a zero width or height makes
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // FileOutputStream does not create the target directory, so that directory has to
            // exist already.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            backend.stop();
        }
    }

    private static void print(View view) {
        // Walks the tree depth first; buttons and edit fields are TextViews too, and an empty one
        // prints its hint in brackets, or [null] when it has no hint.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
