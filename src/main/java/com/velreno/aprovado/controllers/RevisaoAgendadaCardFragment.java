/*
 * Builds one card view for a scheduled review item. The card shows the subject's name and color,
 * the optional content and notes, the review number and, for periodic reviews, a day count. The
 * item, the hosting activity and the enable flag come in through the three-argument constructor or
 * getInstance, and onCreateView only reads them. When the flag is set, tapping the review button
 * looks up the full review by id through RevisaoBus and opens RevisaoVisualizar with it.
 * getCardView exposes the card once the view has been built.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.content.Intent;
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
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.business.RevisaoBus;
import com.velreno.aprovado.models.entities.Revisao;
import com.velreno.aprovado.models.entities.RevisaoAgendadaItemLista;

public class RevisaoAgendadaCardFragment extends Fragment {
    private static final String POSICAO = "RevisaoAgendadaCardFragmentPosicao";
    /**
     * Fixed at construction. The no-argument constructor sets it to false and leaves item and
     * activity null, so onCreateView returns no view for such an instance.
     */
    private final boolean isHabilitado;
    View linha;
    public TextView tvMateria;
    public TextView tvConteudo;
    public TextView tvAnotacoes;
    public TextView tvSequencia;
    public TextView tvDiaDefinido;
    private TextView btnRevisar;
    private ImageView imgMateria;
    RevisaoAgendadaItemLista item;
    Activity activity;
    private CardView cardView;

    public RevisaoAgendadaCardFragment() {
        this.isHabilitado = false;
    }

    public RevisaoAgendadaCardFragment(Activity activity, RevisaoAgendadaItemLista item, boolean habilitado) {
        this.activity = activity;
        this.item = item;
        this.isHabilitado = habilitado;
    }

    public static Fragment getInstance(Activity activity, RevisaoAgendadaItemLista item, boolean habilitado) {
        RevisaoAgendadaCardFragment f = new RevisaoAgendadaCardFragment(activity, item, habilitado);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.revisao_agendada_card_item, container, false);

        // Without a subject that has a nonzero id the fragment shows nothing: returning null here
        // means no view is attached, and the inflated layout is dropped.
        if(item == null || item.getMateria() == null || item.getMateria().getId() == 0)
            return null;

        tvMateria = (TextView)view.findViewById(R.id.tvMateria);
        tvConteudo = (TextView)view.findViewById(R.id.tvConteudo);
        tvAnotacoes = (TextView)view.findViewById(R.id.tvAnotacoes);
        tvSequencia = (TextView)view.findViewById(R.id.tvSequencia);
        tvDiaDefinido = (TextView)view.findViewById(R.id.tvDiaDefinido);
        imgMateria = (ImageView)view.findViewById(R.id.imgMateria);

        btnRevisar = (TextView)view.findViewById(R.id.btnRevisar);
        // A disabled button gets no click listener, so only enabled cards can open the review.
        if(isHabilitado == false)
            btnRevisar.setEnabled(false);
        else {
            btnRevisar.setEnabled(true);
            btnRevisar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abrirVisualizarRevisao(item);
                }
            });
        }


        cardView = (CardView)view.findViewById(R.id.cardView);
        // The maximum elevation is eight times the current one; for example, an elevation of 2
        // allows up to 16.
        cardView.setMaxCardElevation(cardView.getCardElevation() * 8.0f);

        int cor;
        try{
            // If the stored color string cannot be parsed, a new color is generated and written
            // back onto the item's subject before parsing again. The replacement therefore stays
            // on this in-memory subject for later uses.
            cor = Color.parseColor(item.getMateria().getCor());
        }catch(Exception e){
            item.getMateria().setCor(UtilitarioAplicacao.gerarNovaCor());
            cor = Color.parseColor(item.getMateria().getCor());
        }
        imgMateria.setColorFilter(cor);

        tvMateria.setText(item.getMateria().getNome());

        if(item.getConteudo() != null && item.getConteudo().getNome().length() > 0){
            tvConteudo.setText(item.getConteudo().getNome());
            tvConteudo.setVisibility(View.VISIBLE);
        }else
            tvConteudo.setVisibility(View.GONE);


        // Notes are made visible only when present; otherwise the view keeps whatever visibility
        // the layout gives it.
        if(item.getAnotacoes() != null && item.getAnotacoes().length() > 0){
            tvAnotacoes.setVisibility(View.VISIBLE);
            tvAnotacoes.setText(item.getAnotacoes());
        }

        // For sequence 3 this yields the revisao_texto string followed by a space and 3.
        String sequencia = activity.getString(R.string.revisao_texto) + " " + item.getSequencia();
        tvSequencia.setText(sequencia);

        String campoDias = "";
        // Only periodic reviews show a day count, and the count itself picks the plural form, so 1
        // and 7 can use different wording. Other types leave the field empty.
        if(item.getTipoRevisao().equals(AprovadoConfiguracao.REVISAO_TIPO_PERIODICA))
            campoDias = activity.getResources().getQuantityString(R.plurals.campo_dias, item.getDiaDefinido(), item.getDiaDefinido());
        tvDiaDefinido.setText(campoDias);

        return view;
    }

    /**
     * Loads the full Revisao from RevisaoBus by the item's id rather than passing the list item
     * on, then starts the viewer from the stored activity.
     */
    private void abrirVisualizarRevisao(RevisaoAgendadaItemLista item) {
        if(item != null){
            RevisaoBus busRevisao = new RevisaoBus(activity);
            Revisao revisao = busRevisao.Obter(item.getRevisaoId());
            Intent intentActivity = new Intent(activity, RevisaoVisualizar.class);
            intentActivity.putExtra("RevisaoAgendadaSelecionadaAprovadoAplicacao", revisao);
            activity.startActivity(intentActivity);
        }
    }


    /**
     * Null until onCreateView has passed the subject check.
     */
    public CardView getCardView() {
        return cardView;
    }

}
