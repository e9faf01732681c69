/*
 * Helpers that let Robolectric tests drive the app the way a user and the system would.
 * novoProcesso and reiniciarApp null the app's static singletons and the default EventBus and
 * rerun Application.onCreate, while ServidorAprovado answers the app on port 8765. abrirApp,
 * abrirProxima and voltar keep pilha as a copy of the back stack, so screens must be opened and
 * left through them in the order the app would. esperar and esperarAte pump the main looper
 * between real sleeps so AsyncTask threads can deliver. terminar drains that pool before the next
 * test's Application starts.
 */
package com.velreno.aprovado;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.servidor.ServidorAprovado;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Test support: the host's part (server stand-in, launcher, waiting for async work) and a logged-in user. */
public final class Apoio {

    /**
     * Used both by registrarNoServidor and when typing on the login screen, so the account created
     * is the one abrirAppLogado logs into.
     */
    public static final String SENHA = "segredo1";

    private Apoio() {
    }

    /** A fresh process for the app, and the web service stand-in with empty data. */
    public static void novoProcesso() throws Exception {
        reiniciarApp();
        // Port 8765 must match the URL that registrarNoServidor posts to.
        ServidorAprovado.iniciar(8765);
    }

    /**
     * The app's process ends and starts again: its singletons and the default EventBus are dropped (Robolectric
     * keeps static state between tests) and the Application starts anew; stored data stays.
     */
    public static void reiniciarApp() throws Exception {
        zerarSingletons();
        // onCreate runs again on the same Application object after its singletons are gone;
        // nothing stored on disk is cleared.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * After a test: its background requests finish and the app's singletons go, so that the next test's
     * Application, which Robolectric starts before @Before, doesn't start from this test's user and state.
     */
    public static void terminar() throws Exception {
        ThreadPoolExecutor e = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until no AsyncTask is running or queued, so a request of this test cannot finish
        // inside the next one; after 500 rounds of 20 ms, esperarAte fails the test instead.
        esperarAte(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
        zerarSingletons();
    }

    private static void zerarSingletons() throws Exception {
        for (String c : new String[]{"aplicacao.AprovadoAplicacao", "aplicacao.AprovadoConfiguracao",
                "aplicacao.AprovadoDadosDispositivo", "aplicacao.UtilitarioAplicacao", "aplicacao.AnuncioAplicacao",
                "aplicacao.MenuAplicacao", "aplicacao.GerenciadorEventosAplicacao",
                "controllers.extras.UtilsMateriaConteudoSpinner", "controllers.extras.UtilsMateriaConteudoAutoComplete"}) {
            // Each listed class must declare a field named _instance, or getDeclaredField throws
            // and the test fails; the package prefix is added here.
            zerar(Class.forName("com.velreno.aprovado." + c), "_instance");
        }
        // EventBus.getDefault keeps its bus in defaultInstance, so nulling it makes the next call
        // create a bus with none of this test's subscribers.
        zerar(EventBus.class, "defaultInstance");
    }

    private static void zerar(Class<?> c, String campo) throws Exception {
        Field f = c.getDeclaredField(campo);
        f.setAccessible(true);
        // Only a static field is written; an instance field with that name is left as it is.
        if (Modifier.isStatic(f.getModifiers())) f.set(null, null);
    }

    /** The back stack of the screens the tests opened, as the system keeps it. */
    private static final Deque<ActivityController<? extends Activity>> pilha = new ArrayDeque<>();

    /** Launcher intent -> SplashScreenActivity -> AprovadoInicio, as a user starts the app. */
    public static AprovadoInicio abrirApp() {
        // Every launch starts a new back stack; the splash screen is not pushed, only the screen
        // it starts.
        pilha.clear();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        Intent proxima = shadowOf(splash).getNextStartedActivity();
        ActivityController<AprovadoInicio> inicio = Robolectric.buildActivity(AprovadoInicio.class, proxima).setup();
        pilha.push(inicio);
        esperar();
        return inicio.get();
    }

    /**
     * Opens the activity that the screen on top started last, through its own intent, in Android's order: the one
     * below pauses, the new one is created and resumed, then the one below stops.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T abrirProxima(Activity origem) throws Exception {
        // Reads and consumes the latest started intent of origem, so each start can be opened
        // once; if there is none, the test fails.
        Intent i = shadowOf(origem).getNextStartedActivity();
        assertTrue("nenhuma tela iniciada", i != null);
        // The class comes from the intent, so the caller's T must match it or the assignment at
        // the call throws ClassCastException.
        Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
        // The screen paused and stopped is the top of pilha, which is not necessarily origem.
        ActivityController<? extends Activity> abaixo = pilha.peek();
        if (abaixo != null) abaixo.pause();
        ActivityController<T> tela = Robolectric.buildActivity(c, i).setup();
        if (abaixo != null) abaixo.stop();
        pilha.push(tela);
        esperar();
        return tela.get();
    }

    /** The screen on top is gone (it finished, or Back): it is destroyed and the one below comes back. */
    public static Activity voltar() {
        // Needs at least two screens on pilha: pop fails when it is empty, and peek returns null
        // after the last one.
        ActivityController<? extends Activity> topo = pilha.pop();
        if (!topo.get().isFinishing()) topo.get().finish();
        topo.pause().stop().destroy();
        ActivityController<? extends Activity> abaixo = pilha.peek();
        abaixo.restart().resume();
        esperar();
        return abaixo.get();
    }

    /** Runs the main looper and lets background work (AsyncTask) finish, for a short time. */
    public static void esperar() {
        // Twenty rounds of an idle plus a 10 ms sleep give background threads about 200 ms of real
        // time to post their results to the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds (background tasks reply), at most 10 s of real time. Each look
     * comes after an idle, so that a pending step (a fragment swap) is not judged on the views it replaces.
     */
    public static void esperarAte(BooleanSupplier condicao) {
        // counted, not timed: Robolectric's clock, which System.currentTimeMillis reads here, can jump
        boolean atendida = false;
        // 500 rounds with a 20 ms sleep after each unmet look make the 10 s limit; a condition
        // already true after the first idle returns without sleeping.
        for (int i = 0; i < 500 && !atendida; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            atendida = condicao.getAsBoolean();
            if (!atendida) try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("tempo esgotado", atendida);
    }

    public static void digitar(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** The text of a text view in a row, card or page. */
    public static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of a text view on a screen. */
    public static String texto(Activity a, int id) {
        return texto(a.getWindow().getDecorView(), id);
    }

    /** The message of the dialog shown last. */
    public static String mensagem() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The dialog of the dialog fragment shown under this tag, once the main looper has shown it. */
    public static Dialog dialogo(FragmentActivity a, String tag) {
        // DialogFragment.show commits through the main looper, so it is pumped first; an unknown
        // tag gives null and a NullPointerException.
        esperar();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The test's own call grants the product on the stand-in; the app brings it (ObterComprasTask) at its next start. */
    public static AprovadoInicio reabrirComProduto(String email, String produto) throws Exception {
        // A refused grant fails the test before the app is restarted.
        assertTrue(ServidorAprovado.concederProduto(email, produto));
        reiniciarApp();
        AprovadoInicio inicio = abrirApp();
        // abrirApp does not wait for the purchases reply, so this waits until the active user
        // reports the product.
        esperarAte(() -> AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(produto));
        return inicio;
    }

    /** Creates an account on the web service stand-in (the test's own call), as the sign-up screen would. */
    public static void registrarNoServidor(String email) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8765/service/Mobile/Registrar").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream o = c.getOutputStream()) {
            o.write(("{\"Nome\":\"Ana\",\"Sobrenome\":\"Souza\",\"Email\":\"" + email + "\",\"Senha\":\"" + SENHA
                    + "\",\"ReceberEmail\":false,\"ChaveMobile\":\"t\",\"Idioma\":\"pt\"}").getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the body and reads the reply; any status but 200 fails the test.
        assertTrue(c.getResponseCode() == 200);
        c.disconnect();
    }

    /**
     * Starts the app logged out, logs in through the welcome page and the login screen against the stand-in,
     * and comes back to the home screen. Returns the main screen.
     */
    public static AprovadoInicio abrirAppLogado(String email) throws Exception {
        registrarNoServidor(email);
        AprovadoInicio inicio = abrirApp();
        // The link on the welcome page starts the login screen, which abrirProxima then opens.
        inicio.findViewById(R.id.lknAcessarConta).performClick();
        Activity login = abrirProxima(inicio);
        digitar(login, R.id.txtEmail, email);
        digitar(login, R.id.txtSenha, SENHA);
        login.findViewById(R.id.btnLogin).performClick();
        // The login screen finishes itself once the web service accepts the credentials, so its
        // finishing marks the end of the reply.
        esperarAte(login::isFinishing);
        // An active user id above zero is what marks the login as done here.
        assertTrue(AprovadoAplicacao.getInstance().getUsuarioAtivo().getId() > 0);
        // Pops the finished login screen and resumes inicio, which is returned.
        voltar();
        return inicio;
    }
}
