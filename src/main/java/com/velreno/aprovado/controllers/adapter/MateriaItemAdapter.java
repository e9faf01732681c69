/*
 * Shows the user's subjects in a ListView, one row per subject with a color swatch, name, content
 * count and total duration. The constructor flags the last subject of the list it receives,
 * changing that entity. getView uses the flag to add bottom spacing, plus an extra spacer when the
 * app reports no PRO upgrade. Saved subjects keep a stored color, while unsaved ones get a random
 * palette color each time their row is drawn.
 */
package com.velreno.aprovado.controllers.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.Materia;

import java.util.List;
import java.util.Random;

public class MateriaItemAdapter extends BaseAdapter {

    // COMPONENTES
    private final List<Materia> materias;
    private final Activity activity;


    public MateriaItemAdapter(List<Materia> materias, Activity activity){
        this.materias = materias;
        this.activity = activity;
        // The flag is set on the Materia object itself, so it stays on that entity outside this
        // adapter.
        if (materias!=null && materias.size()>0){
            materias.get(materias.size()-1).setIsUltimoItem(true);
        }
    }

    @Override
    public int getCount() {
        if (materias != null){
            return materias.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return materias.get(position);
    }

    @Override
    public long getItemId(int position) {
        return materias.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // monta uma visualização de objeto na lista, com os dados da matéria
        Materia materia = materias.get(position);
        View linha = activity.getLayoutInflater().inflate(R.layout.materia_listar_linha, null);
        View espEspacamentoBotao = linha.findViewById(R.id.espacamentoBotao);
        View espEspacamento = linha.findViewById(R.id.espacamentoItemAnuncio);
        // The last row gets room below it, and also the ad spacer when isPossuiAtualizacaoPRO
        // returns false.
        if (materia.getIsUltimoItem()){
            espEspacamentoBotao.setVisibility(View.VISIBLE);
            if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()){
                espEspacamento.setVisibility(View.VISIBLE);
            }
        }
        else {
            espEspacamentoBotao.setVisibility(View.GONE);
            espEspacamento.setVisibility(View.GONE);
        }

        // define o nome da matéria
        TextView nome = (TextView) linha.findViewById(R.id.nome);
        nome.setText(materia.getNome());

        // define cores para as matérias
        View surface = linha.findViewById(R.id.cor);
        int cor;
        // Only saved subjects (id greater than 0) keep a persistent color; an unparseable one is
        // replaced by a generated color that is saved on the subject.
        if (materia.getId()>0){
            try {
                cor = Color.parseColor(materia.getCor());
            }
            catch (Exception e) {
                materia.setCor(UtilitarioAplicacao.gerarNovaCor());
                cor = Color.parseColor(materia.getCor());
            }
        }
        else {
            // A new Random picks one of the first 50 entries of UtilitarioAplicacao.Cores on every
            // call, so an unsaved subject's swatch can change whenever its row is redrawn.
            Random r = new Random();
            cor = Color.parseColor(UtilitarioAplicacao.Cores[r.nextInt(50)]);
        }
        surface.setBackgroundColor(cor);

        // define o texto em qtde conteudos
        String conteudoTextoPlural = null;
        int quantidadeConteudos = materia.getConteudos().size();
        Resources res = activity.getResources();
        // The content count selects the plural form and also fills its placeholder, e.g. 1 gives
        // the singular string and 3 the plural text with 3.
        conteudoTextoPlural = res.getQuantityString(R.plurals.conteudo_quantidade, quantidadeConteudos, quantidadeConteudos);

        TextView qtdeConteudo = (TextView) linha.findViewById(R.id.conteudoQtdeTexto);
        qtdeConteudo.setText(conteudoTextoPlural);

        TextView materiaDuracaoTotal = (TextView) linha.findViewById(R.id.duracaoTotal);
        materiaDuracaoTotal.setText(materia.getDuracaoTotalTexto());

        return linha;
    }

}
