/*
 * A greeting card that shows "hello" with the active user's name and a motivational message from a
 * string array. The message changes at most once per day. gerarMensagemDiaria stores the chosen
 * index and the end of the current day through AprovadoAplicacao, so the same message is kept all
 * day and the next one in order appears on a later day. recarregarNome repeats the greeting logic
 * after the user changes, and the caller supplies the start button's action through
 * setOnClickBotaoIniciar.
 */
package com.velreno.aprovado.controllers.extras.inicio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Usuario;

import java.util.Calendar;
import java.util.Random;

public class MensagemDiaria extends RelativeLayout {

    private View vwTela;
    private AppCompatButton btnIniciar;
    private TextView tvNomeUsuario;
    private TextView tvMensagemUsuario;

    public MensagemDiaria(Context context) {
        super(context);
        init();
    }

    public MensagemDiaria(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MensagemDiaria(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        vwTela = inflate(getContext(), R.layout.mensagem_diaria, this);
        tvNomeUsuario = vwTela.findViewById(R.id.tvNomeUsuario);
        tvMensagemUsuario = vwTela.findViewById(R.id.tvMensagemUsuario);
        btnIniciar = vwTela.findViewById(R.id.btnIniciar);

        Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
        // The name is written only for a user with a positive id; otherwise the layout's default
        // text stays.
        if (usuario.getId() > 0) {
            tvNomeUsuario.setText(getContext().getString(R.string.inicio_ola) + " " + usuario.getNome());
        }
    }

    public void setOnClickBotaoIniciar(View.OnClickListener onClickListener) {
        btnIniciar.setOnClickListener(onClickListener);
    }

    public void recarregarNome() {
        Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
        if (usuario.getId() > 0) {
            tvNomeUsuario.setText(getContext().getString(R.string.inicio_ola) + " " + usuario.getNome());
        }
    }

    /**
     * Chooses today's message: a random start on first use, then one step forward each new day,
     * and index 0 when the array holds a single message. An empty array hides the message view.
     */
    public void gerarMensagemDiaria(){
        String[] mensagens = getContext().getResources().getStringArray(R.array.mensagens_motivadoras);
        String mensagem;
        int indiceMensagem=0;
        if(mensagens!=null && mensagens.length>0){
            // The stored index is the default, kept whenever the stored day has not yet ended.
            indiceMensagem = AprovadoAplicacao.getInstance().getMensagemDiariaId(getContext());
            DataCalendario mensagemData = AprovadoAplicacao.getInstance().getMensagemDiariaData(getContext());
            DataCalendario hoje = new DataCalendario(Calendar.getInstance());
            if(mensagens.length>1) {
                // No stored date means no message was ever chosen, so a random starting point is
                // picked.
                if (mensagemData == null) {//primeira mensagem
                    Random rand = new Random();
                    indiceMensagem = rand.nextInt(mensagens.length);
                    AprovadoAplicacao.getInstance().setMensagemDiariaId(indiceMensagem, getContext());
                    // The end of today is stored, so any later call on the same day is not after
                    // it and keeps the same index.
                    AprovadoAplicacao.getInstance().setMensagemDiariaData(hoje.fim(), getContext());
                } else if (hoje.getTimeInMillis() > mensagemData.getTimeInMillis()) {//mensagem de dia diferente
                    indiceMensagem++;
                    if (indiceMensagem >= mensagens.length) {
                        indiceMensagem = 0;
                    }
                    AprovadoAplicacao.getInstance().setMensagemDiariaId(indiceMensagem, getContext());
                    AprovadoAplicacao.getInstance().setMensagemDiariaData(hoje.fim(), getContext());
                }
            }
            else{
                // With one message there is no rotation, and index 0 is stored along with today's
                // end.
                AprovadoAplicacao.getInstance().setMensagemDiariaId(0, getContext());
                AprovadoAplicacao.getInstance().setMensagemDiariaData(hoje.fim(), getContext());
                indiceMensagem = 0;
            }

            mensagem = mensagens[indiceMensagem];
            tvMensagemUsuario.setText(mensagem);
            tvMensagemUsuario.setVisibility(VISIBLE);
        }
        else{
            tvMensagemUsuario.setVisibility(GONE);
        }
    }
}
