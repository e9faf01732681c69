/*
 * Feeds an ExpandableListView with study history. Each group is a HistoricoCategoria drawn as a
 * date header with total duration and activity count. Each child is an Atividade row showing
 * matéria, conteúdo, notes, start time, duration and a color strip. The constructor flags the last
 * category and its last activity so that row reserves extra spacing. Rows reuse convertView when
 * the list offers one. A study-type icon and exercise results appear only when the active user
 * owns the exercise-record product.
 */
package com.velreno.aprovado.controllers.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.HistoricoCategoria;
import com.velreno.aprovado.models.entities.Usuario;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class HistoricoItemAdapter extends BaseExpandableListAdapter {

    private Context context;

    private ArrayList<HistoricoCategoria> categorias;

    public HistoricoItemAdapter(Context context, ArrayList<HistoricoCategoria> categorias) {
        this.context = context;

        // Only the categories present at construction are considered. Activities added later
        // through addItem are not flagged, so the spacing stays on the activity that was last when
        // the adapter was built.
        if(categorias != null && !categorias.isEmpty()){
            //Marcar o último item do histórico para reservar espaço (Anuncio)
           HistoricoCategoria categoria = categorias.get(categorias.size()-1);
            categoria.setIsUltimoItem(true);
            if(categoria.getItens()!=null && !categoria.getItens().isEmpty())
                categoria.getItens().get(categoria.getItens().size()-1).setIsUltimoItem(true);
        }

        this.categorias = categorias;
    }

    /**
     * Groups by HistoricoCategoria equality: contains and indexOf find an equal category already
     * in the list, otherwise the given one is appended. The activity is then added to the end of
     * that category's item list.
     */
    public void addItem(Atividade atividade, HistoricoCategoria categoria) {
        if (!categorias.contains(categoria)) {
            categorias.add(categoria);
        }
        int index = categorias.indexOf(categoria);
        ArrayList<Atividade> itensAntes = categorias.get(index).getItens();
        itensAntes.add(atividade);
        categorias.get(index).setItens(itensAntes);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes straight into the category's item list, so the caller must pass positions within
        // getChildrenCount.
        return categorias.get(groupPosition).getItens().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain positions within their group.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Atividade child = (Atividade) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.historico_linha_item, null);
        }

        //** Item espaçamento anuncio
        View espacamentoItemAnuncio = convertView.findViewById(R.id.espacamentoItemAnuncio);
        // The flagged last row shows the button spacing, and also the ad spacing unless the app
        // has the PRO upgrade; other rows hide both.
        View espacamentoBotao = convertView.findViewById(R.id.espacamentoBotao);
        if (child.getIsUltimoItem()) {
            espacamentoBotao.setVisibility(View.VISIBLE);
            if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
                espacamentoItemAnuncio.setVisibility(View.VISIBLE);
            }
        } else {
            espacamentoBotao.setVisibility(View.GONE);
            espacamentoItemAnuncio.setVisibility(View.GONE);
        }

        ImageView tipoEstudoImagem = (ImageView) convertView.findViewById(R.id.imgTipoEstudo);
        Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
        TextView tvQuantidadeExercicio = (TextView) convertView.findViewById(R.id.exercicio);
        // Hidden first so a recycled row does not keep another activity's exercise text; it is
        // shown again only when there are exercises to report.
        tvQuantidadeExercicio.setVisibility(View.GONE);
        // Both the icon and the exercise line depend on this product check, which is made with the
        // Android and the iOS product ids.
        if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS)) {
            //Definir icone tipo de estudo
            if (child.getTipoEstudo() != null) {
                // Maps the stored study-type string to its icon. A string outside these cases, or
                // a null type, gets the not-defined icon.
                switch (child.getTipoEstudo()) {
                    case "Exercicio":
                        tipoEstudoImagem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_estudo_exercicio));
                        break;
                    case "Revisao":
                        tipoEstudoImagem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_estudo_revisao));
                        break;
                    case "FlashCards":
                        tipoEstudoImagem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_estudo_flashcard));
                        break;
                    case "Leitura":
                        tipoEstudoImagem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_estudo_leitura));
                        break;
                    case "Resumo":
                        tipoEstudoImagem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_estudo_resumo));
                        break;
                    case "Video":
                        tipoEstudoImagem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_estudo_video));
                        break;
                    case "Audio":
                        tipoEstudoImagem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_estudo_audio));
                        break;
                    case "MapaMental":
                        tipoEstudoImagem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_estudo_mapamental));
                        break;
                    case "Aula":
                        tipoEstudoImagem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_estudo_sala_aula));
                        break;
                    case "Jurisprudencia":
                        tipoEstudoImagem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_estudo_jurisprudencia));
                        break;
                    case "Doutrina":
                        tipoEstudoImagem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_estudo_doutrina));
                        break;
                    case "LeiSeca":
                        tipoEstudoImagem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_estudo_leiseca));
                        break;
                    default:
                        tipoEstudoImagem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_estudo_nao_definido));
                }
            } else {
                tipoEstudoImagem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_estudo_nao_definido));
            }
            tipoEstudoImagem.setVisibility(View.VISIBLE);
            // Only a positive exercise count produces the line, and a missing hit count reads as
            // zero. For example, 10 exercises with a null hit count give "<label> 0/10 (<percent
            // text>)".
            if (child.getExercicioQuantidade() != null && child.getExercicioQuantidade() > 0) {
                String frase = context.getString(R.string.registro_exercicios_exercicios);
                if (child.getExercicioAcerto() != null)
                    frase = frase + " " + child.getExercicioAcertoString();
                else
                    frase = frase + " 0";
                frase = frase + "/" + child.getExercicioQuantidade() + " (" + child.getPorcentagemAcertoTexto() + ")";

                tvQuantidadeExercicio.setText(frase);
                tvQuantidadeExercicio.setVisibility(View.VISIBLE);
            }
        } else {
            tipoEstudoImagem.setVisibility(View.GONE);
        }

        TextView materia = (TextView) convertView.findViewById(R.id.materia);
        materia.setText(child.getMateria().getNome().toString());
        TextView conteudo = (TextView) convertView.findViewById(R.id.conteudo);
        // An empty conteúdo name hides the conteúdo line instead of leaving a blank line in the
        // row.
        if (child.getConteudo().getNome().toString().length() > 0) {
            conteudo.setText(child.getConteudo().getNome().toString());
            conteudo.setVisibility(View.VISIBLE);
        } else {
            conteudo.setVisibility(View.GONE);
        }

        TextView anotacoes = (TextView) convertView.findViewById(R.id.anotacoes);
        if (child.getAnotacoes().length() == 0) {
            anotacoes.setVisibility(View.GONE);
        } else {
            anotacoes.setVisibility(View.VISIBLE);
            anotacoes.setText(child.getAnotacoes());
        }

        String hora = UtilitarioAplicacao.converterHoraMinuto(child.getDataHoraInicio(),context);
        TextView horaItem = (TextView) convertView.findViewById(R.id.hora);
        horaItem.setText(hora);

        TextView duracao = (TextView) convertView.findViewById(R.id.duracao);
        duracao.setText(child.getDuracao().toStringHMSTrunc());
        View viewCor = (View) convertView.findViewById(R.id.cor);
        int corDefault = 0;
        // Activities with an id above 0 use their matéria color, and an unparsable one is replaced
        // by a generated color that is not stored on the matéria. Other activities get a random
        // pick among Cores[0] to Cores[49] on every call, so their strip can change each time the
        // row is drawn.
        if (child.getId() > 0) {
            try {
                corDefault = Color.parseColor(child.getMateria().getCor());
            } catch (Exception e) {
                corDefault = Color.parseColor(UtilitarioAplicacao.gerarNovaCor());
            }
        } else {
            Random rand = new Random();
            corDefault = Color.parseColor(UtilitarioAplicacao.Cores[rand.nextInt(50)]);
        }
        viewCor.setBackgroundColor(corDefault);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int ret = 0;
        try {
            ret = categorias.get(groupPosition).getItens().size( );
        }catch (Exception e){
            // grupo inexistente ou sem itens: zero filhos
        }
        return ret;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categorias.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categorias.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HistoricoCategoria categoria = (HistoricoCategoria) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.historico_linha_categoria, null);
        }

        Date dataInicio = categoria.getDataInicio();

        // getDate gives the day of the month, for example 7 for the seventh, shown alone beside
        // the weekday and month/year.
        String dia = String.valueOf(dataInicio.getDate());
        TextView diaTexto = (TextView) convertView.findViewById(R.id.dia);
        diaTexto.setText(dia);

        // Weekday and month/year come from the format patterns in AprovadoConfiguracao and are
        // upper-cased for the header.
        String diaSemana = DateFormat.format(AprovadoConfiguracao.FORMATO_DATA_DIA_SEMANA, dataInicio).toString().toUpperCase();
        TextView diaSemanaTexto = (TextView) convertView.findViewById(R.id.diaDaSemana);
        diaSemanaTexto.setText(diaSemana);

        String mesAno = DateFormat.format(AprovadoConfiguracao.FORMATO_DATA_MES_ANO, dataInicio).toString().toUpperCase();
        TextView mesAnoTexto = (TextView) convertView.findViewById(R.id.mesAno);
        mesAnoTexto.setText(mesAno);

        String duracao = categoria.getDuracao().toStringHMSTrunc();
        TextView duracaoTexto = (TextView) convertView.findViewById(R.id.duracaoTotal);
        duracaoTexto.setText(duracao);

        int atividadeQuantidade = categoria.getQuantidadeItens();
        // The plural resource picks its wording from the activity count, which is also inserted as
        // the format argument.
        String texto = context.getResources().getQuantityString(R.plurals.atividade_quantidade, atividadeQuantidade, atividadeQuantidade);
        TextView qtdTexto = (TextView) convertView.findViewById(R.id.quantidade);
        qtdTexto.setText(texto);

        return convertView;
    }

    /**
     * The ids reported are positions (see getGroupId and getChildId), so they match an entry only
     * while the lists keep their order.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Every activity row can be selected, so child clicks reach the list's listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
