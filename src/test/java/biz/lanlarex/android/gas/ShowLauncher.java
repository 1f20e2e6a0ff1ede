package biz.lanlarex.android.gas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.lanlarex.android.gas.activity.GasLogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * The start: Robolectric hosts the app, so this builds the launcher as a first-time user meets it,
 * writes its window to target/launcher.png and prints the texts on the screen. Run it with
 * mvn -q test -Dtest=ShowLauncher (its name keeps it out of mvn test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowLauncher {
  @Test
  public void show() throws Exception {
    final Activity launcher = Robolectric.buildActivity(GasLogActivity.class).setup().get();
    final View window = launcher.getWindow().getDecorView();
    final Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(picture));
    try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen texts:");
    printTexts(window);
    System.out.println("Dialog texts:");
    printTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
  }

  private static void printTexts(View view) {
    if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
      System.out.println(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
