/*
 * Feeds an autocomplete dropdown of subjects that mixes the user's registered subjects with
 * suggested names read from a string-array resource. The constructor builds an unfiltered list,
 * with registered subjects first and then the suggestions not already registered, plus a display
 * list. It gives each entry a 1-based rank inside its own group. getFilter rebuilds the display
 * list from the typed text off the UI thread, and publishResults swaps it in. getView reads the
 * rank to draw a group header above the first entry of each group and uses the id to pick the
 * styling: registered entries carry their real id, suggestions carry id 0.
 */
package com.velreno.aprovado.controllers.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.ItemFilterDropdown;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.service.ws.eventos.MateriaConteudoDropdownListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MateriaDropdownFilterAdapter extends BaseAdapter implements Filterable {

    // CONSTANTES DE CONTROLE
    private static final int POSICAO_NOME_MATERIA_ESTUDADA = 1;

    // COMPONENTES GLOBAIS
    private LayoutInflater mLayoutInflater;
    private List<ItemFilterDropdown> materiasFiltradas;  // todas as matérias filtradas (do usuário e sugestões)
    private List<Materia> materiasCadastradas;
    /**
     * Suggested names left after removing any that exactly match a registered subject's name; the
     * filter searches this list, not the resource array.
     */
    private List<String> materiasSugeridas;
    /**
     * Unfiltered list of registered subjects followed by suggestions; the filter hands back this
     * very list when the typed text is empty.
     */
    private List<ItemFilterDropdown> materiasTodas;
    private final Context context;
    private final MateriaConteudoDropdownListener listener;

    // CONSTRUTOR
    public MateriaDropdownFilterAdapter(Context context, List<Materia> materiasCadastradas, MateriaConteudoDropdownListener listener) {
        super();
        this.context = context;
        this.materiasCadastradas = materiasCadastradas;

        // inicia lista de matérias filtradas
        materiasFiltradas = new ArrayList<>();
        materiasTodas = new ArrayList<>();

        // passa por todas as matérias cadastradas
        this.listener = listener;
        // Ranks restart at 1 for each group, e.g. registered A, B and suggestions X, Y become A=1,
        // B=2, X=1, Y=2, so both A and X get a header.
        int posicao = POSICAO_NOME_MATERIA_ESTUDADA;
        for (Materia m: materiasCadastradas){
            materiasFiltradas.add(new ItemFilterDropdown(m.getId(), m.getNome(), posicao));
            materiasTodas.add(new ItemFilterDropdown(m.getId(), m.getNome(), posicao));
            posicao++;
        }

        // inicia as matérias sugeridas aos usuários
        materiasSugeridas = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.materias_sugeridas)));
        if (materiasCadastradas!=null){
            for (int i=0; i<materiasCadastradas.size(); i++){
                // List.remove(Object) drops the first suggestion equal to the name, with case and
                // accents compared exactly, so only an identical suggestion is hidden.
                materiasSugeridas.remove(materiasCadastradas.get(i).getNome());
            }
        }
        posicao = POSICAO_NOME_MATERIA_ESTUDADA;
        for (String ms: materiasSugeridas){
            // Suggestions get id 0, so getView's id greater than 0 test styles them as suggestions
            // rather than as the user's subjects.
            materiasTodas.add(new ItemFilterDropdown(0L, ms, posicao));
            materiasFiltradas.add(new ItemFilterDropdown(0L, ms, posicao));
            posicao++;
        }

        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // recupera a instancia da matéria atual
        View vi = mLayoutInflater.inflate(R.layout.dropdown_autocomplete, null);
        ItemFilterDropdown materia = materiasFiltradas.get(position);

        // converte as informações em objeto visual para o usuário
        TextView categoria = vi.findViewById(R.id.tvCategoria);
        TextView nome = vi.findViewById(R.id.tvNome);
        // Only the first row of a group shows the category label; its text and colors follow the
        // group, chosen by the id.
        if (materia.getPosicaoItemCategoria() == POSICAO_NOME_MATERIA_ESTUDADA){
            categoria.setVisibility(View.VISIBLE);
            if (materia.getId() > 0){
                // com id -> matérias do usuário
                categoria.setText(
                    context.getString(R.string.materia_minhas_materias).toUpperCase()
                );
                categoria.setTextColor( context.getResources().getColor(R.color.textoCor) );
                nome.setTextColor( context.getResources().getColor(R.color.textoCor) );
                nome.setTypeface(Typeface.DEFAULT_BOLD);
            }
            else {
                // sem id -> sugestões
                categoria.setText(
                    context.getString(R.string.campo_sugestoes).toUpperCase()
                );
                categoria.setTextColor( context.getResources().getColor(R.color.textoCorInfo) );
                nome.setTextColor( context.getResources().getColor(R.color.textoCorInfo) );
                nome.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            }
        }
        else {
            // esconde categoria, pois não será utilizada
            categoria.setVisibility(View.GONE);
            // Rows after the first hide the label but keep their group's name styling: bold in the
            // normal color for registered subjects, bold italic in the info color for suggestions.
            if (materia.getId() > 0){
                // com id -> matérias do usuário
                nome.setTextColor( context.getResources().getColor(R.color.textoCor) );
                nome.setTypeface(Typeface.DEFAULT_BOLD);
            }
            else {
                // sem id -> sugestões
                nome.setTextColor( context.getResources().getColor(R.color.textoCorInfo) );
                nome.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            }
        }
        nome.setText(materia.getNome());

        return vi;
    }

    // DEMAIS MÉTODOS OBRIGATÓRIOS
    @Override
    public int getCount() {
        if (materiasFiltradas!=null){
            return materiasFiltradas.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (materiasFiltradas!=null){
            return materiasFiltradas.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id instead of the subject id, so every row gets a
        // distinct id even though all suggestions share id 0.
        return position;
    }


    @Override
    public Filter getFilter() {
        // realiza o filtro da lista de matérias e sugestões
        Filter myFilter = new Filter() {

            // Runs on the Filter's worker thread. Both the typed text and each name go through
            // formatarStringSemAcentosLowerCase, and a substring test keeps the matches.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // instancia a lista e a resposta de resultados da performance
                FilterResults filterResults = new FilterResults();

                if (constraint != null && constraint.length() != 0)
                {
                    // filtra somente os nomes que possuem o texto sendo digitado ignorando o
                    // case sensitive e verificando se está contido em algum trecho da lista
                    final List<ItemFilterDropdown> listaFiltrada = new ArrayList<>();
                    String constraintAux = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(constraint.toString());
                    // Ranks restart among the matches, so the header moves to the first match of
                    // each group. For example, "hist" against registered "Geografia" and
                    // "História" plus the suggestion "História da Arte" gives História=1 and
                    // História da Arte=1, each with a header.
                    int posicao = POSICAO_NOME_MATERIA_ESTUDADA;
                    for (int k=0; k<materiasCadastradas.size(); k++){
                        String nome = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(materiasCadastradas.get(k).getNome());
                        if (nome.contains(constraintAux)){
                            listaFiltrada.add(new ItemFilterDropdown(materiasCadastradas.get(k).getId(), materiasCadastradas.get(k).getNome(), posicao));
                            posicao++;
                        }
                    }

                    // realiza o mesmo filtro para as sugestões
                    posicao = POSICAO_NOME_MATERIA_ESTUDADA;
                    for (String sugestao: materiasSugeridas){
                        String nome = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(sugestao);
                        if (nome.contains(constraintAux)){
                            listaFiltrada.add(new ItemFilterDropdown(0L, sugestao, posicao));
                            posicao++;
                        }
                    }

                    // renderiza a lista filtrado na resposta de resultados
                    filterResults.count = listaFiltrada.size();
                    filterResults.values = listaFiltrada;
                }
                else
                {
                    // renderiza a lista original na resposta de resultados
                    filterResults.count = materiasTodas.size();
                    filterResults.values = materiasTodas;

                }
                // avisa que nenhum item foi selecionado
                if (listener!=null && (constraint == null || constraint.length() == 0)){
                    listener.selecionouItem(null, true);
                }
                // retorna o objeto completo
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // republica os dados na lista normal dentro do dropdown
                if (results != null){
                    try {
                        //noinspection unchecked
                        materiasFiltradas = (ArrayList<ItemFilterDropdown>) results.values;
                        notifyDataSetChanged();
                    } catch (Exception e){
                        FirebaseCrashlytics.getInstance().log("MateriaDropdownFilterAdapter - publishResults - exception");
                    }
                }
            }

        };
        return myFilter;
    }

}
