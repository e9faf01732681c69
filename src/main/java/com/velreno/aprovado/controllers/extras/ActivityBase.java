/*
 * Every screen extends this base activity. It sets up ads and remote configuration, turns on
 * edge-to-edge drawing, and offers helpers that pad views by the window insets. Between onStart
 * and onStop it is registered on the default EventBus. During that time it reacts to four events:
 * GDPR consent, account deletion, email change and plain messages. The account-deletion and
 * email-change handlers share one sequence. When the user confirms the dialog, it resets session
 * flags on the application singleton, logs out, and posts UsuarioDeslogadoEvent so screens such as
 * ActivityComMenu can close.
 */
package com.velreno.aprovado.controllers.extras;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.appbar.AppBarLayout;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.service.ws.eventos.ExcluirContaEvent;
import com.velreno.aprovado.service.ws.eventos.GdprConsentimentoEvent;
import com.velreno.aprovado.service.ws.eventos.MensagemPublicarEvent;
import com.velreno.aprovado.service.ws.eventos.UsuarioAlterarEmailEvent;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityBase extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("[Aprovado][Inicializar]", "ActivityBase-onCreate");
        super.onCreate(savedInstanceState);

        // Runs on every creation of any subclass and passes the activity itself rather than the
        // application context.
        AprovadoConfiguracao.getInstance().inicializarMobileAdsERemoteConfig(ActivityBase.this);
        EdgeToEdge.enable(this);
    }

    /**
     * Pads the view on all four sides by the combined system-bar and display-cutout insets.
     * Returning CONSUMED stops the insets from reaching child views, so children receive no
     * further inset adjustment.
     */
    public void aplicarMargemEdge(View telaParent)
    {
        ViewCompat.setOnApplyWindowInsetsListener(telaParent, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Only the sides are padded on the parent, and its top and bottom stay 0. The app bar takes
     * the status-bar height as top padding. For example, with a status bar of 63 px and a bottom
     * bar of 126 px, the parent gets (left, 0, right, 0), the app bar gets a top padding of 63,
     * and the 126 px is applied nowhere here.
     */
    public void aplicarMargemEdge(View telaParent, AppBarLayout appBarLayout)
    {
        ViewCompat.setOnApplyWindowInsetsListener(telaParent, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(insets.left, 0, insets.right, 0);
            appBarLayout.setPadding(0, windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering only while started means events that arrive while the screen is stopped are
        // never delivered here. EventBus throws if the same object registers twice, so this must
        // stay paired with the unregister in onStop. Subclasses that override these methods must
        // call super.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void abrirPopupConsentimentoGDPR(GdprConsentimentoEvent msg) {
        // The popup opens only when the screen is resumed. Otherwise the event is logged and
        // dropped, not queued for later.
        if( getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) ) {
            Log.i("Admob", "abrirPopupConsentimentoGDPR publicando mensagem");
            UtilitarioAplicacao.getInstance().abrirPopupNovaConsentimentoGDPR(ActivityBase.this);
        } else {
            Log.i("Admob", "abrirPopupConsentimentoGDPR mensagem não publicaca pq a tela está invisivel");
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void excluirContaSolicitado(ExcluirContaEvent msg) {

        // Success or failure is decided by the flag on the application singleton; the event object
        // itself is not read.
        if(AprovadoAplicacao.getInstance().isExcluirContaSolicitado)
        {
            // Only confirmation acts; cancel and deny do nothing. The order matters: the active
            // activity is cleared and the sync and expiry flags reset before logging out. The
            // logout event is posted last, so its subscribers see the logged-out state.
            UtilitarioAplicacao.getInstance().publicarMensagemComListener(getString(R.string.perfil_dialog_excluir_conta_email_enviado), ActivityBase.this, new MensagemListener() {
                @Override
                public void confirmouMensagem() {
                    AprovadoAplicacao.getInstance().setAtividadeAtiva(null, ActivityBase.this);

                    AprovadoAplicacao.getInstance().isSincronizando = false;
                    AprovadoAplicacao.getInstance().usuarioExpirou = false;

                    AprovadoAplicacao.getInstance().deslogarUsuario(ActivityBase.this);

                    AprovadoAplicacao.getInstance().setPaginaSelecionadaMenu(R.id.nav_boas_vindas);

                    EventBus.getDefault().post(new UsuarioDeslogadoEvent());
                }

                @Override
                public void cancelouMensagem() {

                }
                @Override
                public void negouMensagem() {

                }
            }, false);
        }
        else
        {
            UtilitarioAplicacao.getInstance().publicarMensagensErro(ActivityBase.this, getString(R.string.mensagem_erro_notificar_equipe));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void alterarEmailSolicitado(UsuarioAlterarEmailEvent msg) {

        // Same flow as the account deletion handler, gated by the email-change flag and showing
        // the email-sent message.
        if(AprovadoAplicacao.getInstance().isAlterarEmailSolicitado)
        {
            UtilitarioAplicacao.getInstance().publicarMensagemComListener(getString(R.string.mensagem_perfil_alterar_email_email_enviado), ActivityBase.this, new MensagemListener() {
                @Override
                public void confirmouMensagem() {
                    AprovadoAplicacao.getInstance().setAtividadeAtiva(null, ActivityBase.this);

                    AprovadoAplicacao.getInstance().isSincronizando = false;
                    AprovadoAplicacao.getInstance().usuarioExpirou = false;

                    AprovadoAplicacao.getInstance().deslogarUsuario(ActivityBase.this);

                    AprovadoAplicacao.getInstance().setPaginaSelecionadaMenu(R.id.nav_boas_vindas);

                    EventBus.getDefault().post(new UsuarioDeslogadoEvent());
                }

                @Override
                public void cancelouMensagem() {

                }
                @Override
                public void negouMensagem() {

                }
            }, false);
        }
        else
        {
            UtilitarioAplicacao.getInstance().publicarMensagensErro(ActivityBase.this, getString(R.string.mensagem_erro_notificar_equipe));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void publicarMensagemEvent(MensagemPublicarEvent msg) {

        // Ignores a null event, a null message and an empty message. The text is shown with the
        // application context, not this activity.
        if(msg != null && msg.mensagem != null && !msg.mensagem.isEmpty()) {
            UtilitarioAplicacao.getInstance().publicarMensagem(msg.mensagem, getApplicationContext());
        }
    }
}
