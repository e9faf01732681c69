/*
 * Drives the app's real startup path. The launcher intent starts SplashScreenActivity, and the
 * intent that splash asks to start is used to build AprovadoInicio. Once the main looper drains,
 * the home window is walked for its texts and drawn into a PNG. ServidorAprovado listens on port
 * 8765 throughout, and the finally block stops it even when a step fails.
 */
package com.velreno.aprovado;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.velreno.aprovado.servidor.ServidorAprovado;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, as a user would: the web service stand-in starts, the launcher intent opens
 * SplashScreenActivity, which opens AprovadoInicio. Prints the texts on screen and saves target/inicio.png.
 * Run only when named: mvn test -Dtest=IniciarAprovado
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarAprovado {

    @Test
    public void iniciar() throws Exception {
        ServidorAprovado.iniciar(8765);
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
            // The next activity is not run automatically; replaying the recorded intent gives
            // AprovadoInicio the extras that splash put on it.
            Intent proxima = shadowOf(splash).getNextStartedActivity();
            Activity tela = Robolectric.buildActivity(AprovadoInicio.class, proxima).setup().get();
            // Running the posted work first settles the texts and sizes read below.
            shadowOf(Looper.getMainLooper()).idle();
            View raiz = tela.getWindow().getDecorView();
            System.out.println("Tela: " + tela.getClass().getSimpleName());
            imprimirTextos(raiz);
            // The NATIVE graphics mode makes drawing produce real pixels. The bitmap takes the
            // decor view's laid-out size.
            Bitmap b = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
            raiz.draw(new Canvas(b));
            try (FileOutputStream o = new FileOutputStream("target/inicio.png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("Captura: target/inicio.png");
        } finally {
            ServidorAprovado.parar();
        }
    }

    /**
     * Depth-first walk. It drops any view that is not VISIBLE along with its whole subtree, and
     * prints every non-empty TextView, buttons included.
     */
    private static void imprimirTextos(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) imprimirTextos(((ViewGroup) v).getChildAt(i));
    }
}
