package io.lanlavia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.ui.auth.PhoneSignInActivity;

import io.lanlavia.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: `mvn -q test -Dtest=Start -Dphone=+15550001111`.
 * MainActivity opens the sign-in screen, the number given signs in, and the chat list that follows
 * is printed and saved as target/start.png. Not a test: surefire's default includes skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppHost {

    /**
     * Enters the -Dphone number, or ME, in the sign-in form. The result is then passed back to
     * MainActivity as onActivityResult would receive it.
     */
    @Test
    public void start() throws Exception {
        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        Intent signInIntent = nextStarted();
        PhoneSignInActivity signIn = launch(PhoneSignInActivity.class, signInIntent);
        // Assumes the form's first child is the number field and the second the submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(System.getProperty("phone", ME));
        form.getChildAt(1).performClick();
        // This runs MainActivity.onActivityResult, which writes the session records and shows the
        // chat list.
        shadowOf(main).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), null);
        idle(0);

        View screen = main.getWindow().getDecorView();
        print(screen);
        // The screen must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    /**
     * Prints visible non-empty texts depth-first; children of a hidden group are skipped too.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
