/*
 * Runs a staged review prompt inside one inflated layout whose panels are shown or hidden by the
 * button handlers. The user first says whether they like the app. A yes reveals the thanks panel
 * and the vote request. A no records the review as answered and offers to send feedback by email.
 * Voting opens the store page, postponing stores a future review date, and refusing marks the
 * review as answered. All answers are saved through AprovadoAplicacao.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Usuario;

import java.util.Calendar;

/**
 * Dialog fragment whose only output is what it stores in AprovadoAplicacao and the email or store
 * screens it opens; it returns no result to its host.
 */
public class ReviewEstrelinhaDialog extends DialogFragment
{
    /**
     * atributos de tela
     */
    private View vwTela;

    /**
     * LayoutLinear para a confirmação se gosta do aprovado.
     */
    private LinearLayout lyPerguntandoSeGosta, lyGostaDoAprovado, lyNaoGostaDoAprovado, lyPedindoVoto,
                    lyPorqueVotar;

    /**
     * Link para definir os motivos de votar
     */
    private TextView lknPorqueVotar;

    /**
     * Botões de envio ou não do feedback.
     */
    private Button btnQuerEnviarFeedback, btnNaoQuerEnviarFeedback, btnNaoGostaAprovado, btnGostaAprovado,
            btnVotar, btnVotarDepois, btnRecusarVotar;

    /**
     * Referência ao usuário.
     */
    private Usuario usuario;

    /**
     * Listener da activity, caso ela implemente DialogInterface.OnClickListener.
     */
    private DialogInterface.OnClickListener listener;

    /**
     * Cria a instância e carrega todas as informações do diálogo.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), R.style.DialogMaterialTheme);

        // The root is null because the AlertDialog supplies the container, so the layout's own
        // root layout parameters are not applied.
        vwTela = getActivity().getLayoutInflater().inflate(R.layout.review_estrelinha_dialog, null);

        lyPerguntandoSeGosta = vwTela.findViewById(R.id.lyPerguntandoSeGosta);
        lyGostaDoAprovado = vwTela.findViewById(R.id.lyGostaDoAprovado);
        lyNaoGostaDoAprovado = vwTela.findViewById(R.id.lyNaoGostaDoAprovado);
        lyPedindoVoto = vwTela.findViewById(R.id.lyPedindoVoto);
        lyPorqueVotar = vwTela.findViewById(R.id.lyPorqueVotar);

        lknPorqueVotar = vwTela.findViewById(R.id.lknPorqueVotar);

        btnQuerEnviarFeedback = vwTela.findViewById(R.id.btnQuerEnviarFeedback);
        btnNaoQuerEnviarFeedback = vwTela.findViewById(R.id.btnNaoQuerEnviarFeedback);

        btnNaoGostaAprovado = vwTela.findViewById(R.id.btnNaoGostaAprovado);
        btnGostaAprovado = vwTela.findViewById(R.id.btnGostaAprovado);

        btnVotar = vwTela.findViewById(R.id.btnVotar);
        btnVotarDepois = vwTela.findViewById(R.id.btnVotarDepois);
        btnRecusarVotar = vwTela.findViewById(R.id.btnRecusarVotar);

        /**
         * Ação do botão "btnGostaAprovado"
         */
        btnGostaAprovado.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Liking the app does not yet set the answered flag; that waits for the vote, vote
                // later or refuse choice on the panel shown next.
                lyPerguntandoSeGosta.setVisibility(View.GONE);
                lyGostaDoAprovado.setVisibility(View.VISIBLE);
                lyPedindoVoto.setVisibility(View.VISIBLE);
            }
        });

        /**
         * Ação do botão "btnNaoGostaAprovado"
         */
        btnNaoGostaAprovado.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The review is marked answered before the feedback choice, so it stays answered
                // whether or not an email is sent.
                AprovadoAplicacao.getInstance().setReviewJaRespondeu(true, getActivity());
                lyPerguntandoSeGosta.setVisibility(View.GONE);
                lyNaoGostaDoAprovado.setVisibility(View.VISIBLE);

            }
        });

        /**
         * Ação do link "lknPorqueVotar"
         */
        lknPorqueVotar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only the vote request is swapped for the explanation; the thanks panel shown
                // earlier stays visible.
                lyPedindoVoto.setVisibility(View.GONE);
                lyPorqueVotar.setVisibility(View.VISIBLE);
            }
        });

        /**
         * Ação para o botão "Quero Enviar Feedback"
         */
        btnQuerEnviarFeedback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // ACTION_SENDTO with a bare "mailto:" URI limits the handlers to email apps,
                    // while the recipient and subject travel as extras.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));

                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getActivity().getString(R.string.url_email)});
                    intent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.feedback_aprovado_email));

                    int currentapiVersion = Build.VERSION.SDK_INT;

                    // The body opens with four blank lines for the user's text, followed by the
                    // app version and SDK level, e.g. VERSAO " - 33" on API 33.
                    intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n" + AprovadoAplicacao.VERSAO + " - " + String.valueOf(currentapiVersion));

                    getActivity().startActivity(intent);
                }
                catch (ActivityNotFoundException ex)
                {
                    // With no email app installed a toast is shown; the dismiss below runs in both
                    // cases.
                    Toast.makeText(getActivity(), getActivity().getString(R.string.mensagem_app_email_inexistente), Toast.LENGTH_LONG).show();
                }

                dismiss();
            }
        });

        /**
         * Ação para o botão "Não quero enviar feedback"
         */
        btnNaoQuerEnviarFeedback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        /**
         * Ação do botão "Votar"
         */
        btnVotar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The answered flag is stored before the store page opens, so it is kept even if
                // the user backs out of the store.
                AprovadoAplicacao.getInstance().setReviewJaRespondeu(true, getActivity());

                dismiss();

                try
                {
                    // The store app's market scheme is tried first; if no app handles it, the web
                    // page for the same package is opened instead.
                    Intent intent = rateIntentForUrl("market://details");
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    Intent intent = rateIntentForUrl("https://play.google.com/store/apps/details");
                    startActivity(intent);
                }
            }
        });

        /**
         * Ação para o botão "Votar Depois"
         */
        btnVotarDepois.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // Vote later keeps the flag false and schedules the prompt ADIAR_REVIEW_DIAS
                    // days after today.
                    AprovadoAplicacao.getInstance().setReviewJaRespondeu(false, getActivity());

                    DataCalendario dataCalendario = new DataCalendario(Calendar.getInstance())
                            .addDays(AprovadoConfiguracao.ADIAR_REVIEW_DIAS);

                    AprovadoAplicacao.getInstance().setReviewData(dataCalendario, getActivity());

                    dismiss();
                }
                catch(Exception ignored)
                {
                    // If saving the postponed date throws, the review is marked answered instead
                    // and the dialog stays open, because the dismiss above is skipped.
                    AprovadoAplicacao.getInstance().setReviewJaRespondeu(true, getActivity());
                }
            }
        });

        /**
         * Ação para o botão "Recusar Votar"
         */
        btnRecusarVotar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Refusing marks the review answered and closes at once, with no store or email
                // step.
                AprovadoAplicacao.getInstance().setReviewJaRespondeu(true, getActivity());
                dismiss();
            }
        });

        // The builder gets no buttons of its own, so every path through the dialog goes through
        // the view's click handlers.
        builder.setView(vwTela);

        /**
         * Cria e retorna o AlertDialog
         */
        return builder.create();
    }

    /**
     * Chamado quando o fragment é anexado a uma activity.
     */
    @Override
    public void onAttach(Activity context)
    {
        super.onAttach(context);

        // The listener is kept only when the host activity implements
        // DialogInterface.OnClickListener; otherwise it stays null.
        if (context instanceof DialogInterface.OnClickListener)
        {
            listener = (DialogInterface.OnClickListener) context;
        }
    }

    /**
     * Monta a intent que abre a página da aplicação na loja a partir da URL base informada.
     * @param url URL base da página da loja
     * @return Intent para abrir a página da aplicação
     */
    private Intent rateIntentForUrl(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getActivity().getPackageName())));
        // NO_HISTORY keeps the store screen off the back stack once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK opens it in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        return intent;
    }

}
