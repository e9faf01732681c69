/*
 * Builds one card view for a MateriaEstudada handed in at construction. onCreateView inflates the
 * card, returns early when there is no subject, and otherwise fills the colour icon, name, total,
 * percentage and average and wires the start button only when the card is enabled. A tap on the
 * start button checks the application's active activity, then either shows a message or stores the
 * subject and switches the menu to the new-activity page.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.MateriaEstudada;

/**
 * Card for one of the most studied subjects of the period. It shows the subject colour and name,
 * the total time, the share of the period and the average time per activity. The start button
 * opens a new activity for the subject, only when the card is enabled.
 */
public class MateriaMaisEstudadaCardFragment extends Fragment {
    /**
     * Final, so a recreated fragment is always disabled, since the no-argument constructor sets
     * false.
     */
    private final boolean isHabilitado;
    /**
     * These text views are public so other classes can read them; they stay null when onCreateView
     * returns no view.
     */
    public TextView tvMateria;
    public TextView tvDuracaoTotal;
    public TextView tvPorcentagem;
    public TextView tvMediaDuracao;
    private TextView btnIniciar;
    private ImageView imgMateria;
    /**
     * Holds the card's data; everything shown is read from its subject through getMateria.
     */
    MateriaEstudada item;
    Activity activity;
    private CardView cardView;

    /**
     * The system recreates fragments through this constructor. Then item and activity are null,
     * and onCreateView returns no view.
     */
    public MateriaMaisEstudadaCardFragment() {
        this.isHabilitado = false;
    }

    public MateriaMaisEstudadaCardFragment(Activity activity, MateriaEstudada item, boolean habilitado) {
        this.activity = activity;
        this.item = item;
        this.isHabilitado = habilitado;
    }

    /**
     * Wraps the three-argument constructor and returns the result typed as Fragment.
     */
    public static Fragment getInstance(Activity activity, MateriaEstudada item, boolean habilitado) {
        MateriaMaisEstudadaCardFragment f = new MateriaMaisEstudadaCardFragment(activity, item, habilitado);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.materia_mais_estudada_card_item, container, false);

        // Items without a subject (id 0) produce no view, so getCardView stays null.
        if (item == null || item.getMateria() == null || item.getMateria().getId() == 0)
            return null;

        tvMateria = (TextView) view.findViewById(R.id.tvMateria);
        tvDuracaoTotal = (TextView) view.findViewById(R.id.tvDuracaoTotal);
        tvPorcentagem = (TextView) view.findViewById(R.id.tvPorcentagem);
        tvMediaDuracao = (TextView) view.findViewById(R.id.tvMediaDuracao);
        imgMateria = (ImageView) view.findViewById(R.id.imgMateria);

        btnIniciar = (TextView) view.findViewById(R.id.btnIniciar);
        // Disabled cards get no click listener at all, and enabled ones capture item for
        // iniciarAtividade.
        if (isHabilitado == false)
            btnIniciar.setEnabled(false);
        else {
            btnIniciar.setEnabled(true);
            btnIniciar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iniciarAtividade(item);
                }
            });
        }

        // Example for the cap set below: a card elevation of 4 px allows a maximum of 32 px.
        cardView = (CardView) view.findViewById(R.id.cardView);
        // Allows the elevation to be raised to eight times its starting value.
        cardView.setMaxCardElevation(cardView.getCardElevation() * 8.0f);

        int cor;
        // A malformed colour gets a generated one, stored on the subject like the review card does.
        try {
            cor = Color.parseColor(item.getMateria().getCor());
        } catch (Exception e) {
            // setCor changes the shared subject object, so its other holders see the generated
            // colour, and the colour is then parsed again from that object.
            item.getMateria().setCor(UtilitarioAplicacao.gerarNovaCor());
            cor = Color.parseColor(item.getMateria().getCor());
        }
        // Tints the subject image with the parsed colour, so one drawable serves every subject.
        imgMateria.setColorFilter(cor);

        tvMateria.setText(item.getMateria().getNome());

        // The total is set from the query's sum, so the Duracao exists for every listed subject.
        if (item.getMateria().getDuracaoTotal() != null)
            tvDuracaoTotal.setText(item.getMateria().getDuracaoTotal().toStringHMTrunc());
        // The percentage and the average arrive from MateriaEstudada as ready-made text.
        tvPorcentagem.setText(item.getPorcentagemPeriodoTexto());
        tvMediaDuracao.setText(item.getMediaDuracaoTexto());

        return view;
    }

    /**
     * Only one activity may run at a time: with one running, the user gets a message. Otherwise
     * the subject is preselected and the start-activity page opens through the menu.
     */
    private void iniciarAtividade(MateriaEstudada item) {
        // getActivity is null once the fragment is detached, so a late tap does nothing.
        if (item == null || getActivity() == null)
            return;

        // The running activity is looked up through the host on every tap, not cached on the card.
        Atividade atividadeAtiva = AprovadoAplicacao.getInstance().getAtividadeAtiva(getActivity());
        if (atividadeAtiva != null && atividadeAtiva.getIsAtiva()) {
            UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.mensagem_atividade_ativa), getActivity());
        } else {
            // The subject is stored first, so it is already in place when the menu switch opens
            // the new-activity page.
            AprovadoAplicacao.getInstance().setMateriaAtividadeNova(item.getMateria());
            // The switch goes through the menu with the home label and the new-activity item id.
            MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_inicio), R.id.nav_iniciar_atividade, getActivity());
        }
    }

    /**
     * Null until onCreateView has run past the subject check.
     */
    public CardView getCardView() {
        return cardView;
    }

}
