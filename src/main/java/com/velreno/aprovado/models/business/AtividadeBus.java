package com.velreno.aprovado.models.business;

import android.content.Context;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.da.AtividadeDa;
import com.velreno.aprovado.models.entities.AcompanhamentoEixo;
import com.velreno.aprovado.models.entities.AcompanhamentoItem;
import com.velreno.aprovado.models.entities.AcompanhamentoLinhaTempoItem;
import com.velreno.aprovado.models.entities.AcompanhamentoTempoEstudoItem;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.DataPeriodo;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.HistoricoCategoria;
import com.velreno.aprovado.models.entities.ItemDataDuracao;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.TipoEstudo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every method that reaches the database closes da when done. Every write also clears the app's
 * cached listings and raises the sync flag.
 */
public class AtividadeBus {
    private Context context;
    AtividadeDa da = null;

    public AtividadeBus(Context context){
        this.context = context;
        da = new AtividadeDa(context);
    }

    /**
     * Returns an empty string on success, or a localized error message. Nothing is saved when the
     * message is set.
     */
    public String Novo(Atividade item){
        String resultado = "";

        //Antes de tudo vai validar alguns dados
        if (item != null){
            // A subject counts as given when it has a non-zero id or a non-blank name. A null item
            // gets the same message.
            if (item.getMateria() == null || (item.getMateria().getId() == 0 && (item.getMateria().getNome() == null || item.getMateria().getNome().trim().length() == 0))){
                resultado = context.getString(R.string.mensagem_atividade_materia_obrigatoria);
            }else {
                // A missing content is replaced by an empty Conteudo before saving, so the stored
                // activity always has one.
                if (item.getConteudo() == null){
                    item.setConteudo(new Conteudo());
                }
                da.Novo(item);
                da.close();
                // Cached lists are dropped so the next read sees this change, and the sync flag is
                // raised.
                AprovadoAplicacao.getInstance().limparListagens();
                AprovadoAplicacao.sincronizacaoNecessaria = true;
            }
        }else {
            resultado = context.getString(R.string.mensagem_atividade_materia_obrigatoria);
        }
        return resultado;
    }

    /**
     * Same validation, defaults and side effects as Novo.
     */
    public String Atualizar(Atividade item){
        String resultado = "";

        //Antes de tudo vai validar alguns dados
        if (item != null){
            if (item.getMateria() == null || (item.getMateria().getId() == 0 && (item.getMateria().getNome() == null || item.getMateria().getNome().trim().length() == 0))){
                resultado = context.getString(R.string.mensagem_atividade_materia_obrigatoria);
            }else {
                if (item.getConteudo() == null){
                    item.setConteudo(new Conteudo());
                }

                da.Atualizar(item);
                da.close();
                AprovadoAplicacao.getInstance().limparListagens();
                AprovadoAplicacao.sincronizacaoNecessaria = true;
            }
        }else {
            resultado = context.getString(R.string.mensagem_atividade_materia_obrigatoria);
        }

        return resultado;
    }

    /**
     * No validation here. The delete triggers the same cache clearing and sync flag as the other
     * writes.
     */
    public void Excluir(long id){
        da.Excluir(id);
        da.close();
        AprovadoAplicacao.getInstance().limparListagens();
        AprovadoAplicacao.sincronizacaoNecessaria = true;
    }

    public void ExcluirTodasAtividadesDaMateria(long idMateria){
        da.ExcluirTodasAtividadesDaMateria(idMateria);
        da.close();
        AprovadoAplicacao.getInstance().limparListagens();
        AprovadoAplicacao.sincronizacaoNecessaria = true;
    }

    public ArrayList<Atividade> Listar(ListaFiltro filtro, Boolean separarListas){
        ArrayList<Atividade> itens = da.Listar(filtro, separarListas);
        da.close();
        return itens;
    }

    public ArrayList<AcompanhamentoItem> ListarTempoEstudo(ListaFiltro filtro){
        return ListarTempoEstudo(filtro, true);
    }

    /**
     * The flag only reaches the query. The result is always sorted again by value here.
     */
    public ArrayList<AcompanhamentoItem> ListarTempoEstudo(ListaFiltro filtro, boolean ordernarPorValor){
        ArrayList<AcompanhamentoItem> itens = da.ListarTempoEstudo(filtro, ordernarPorValor);
        da.close();
        return ordernarPorValor(itens);
    }

    public ArrayList<AcompanhamentoItem> ListarTipoEstudo(ListaFiltro filtro){
        ArrayList<AcompanhamentoItem> itens = da.ListarTipoEstudo(filtro);
        da.close();
        return ordernarPorValor(itens);
    }


    /**
     * Builds display items without reading the database: one per type whose key is set and is not
     * FILTRO_NAO_DEFINIDO. A null list gives an empty result.
     */
    public ArrayList<AcompanhamentoItem> ListarTipoEstudoBloqueado(ListaFiltro filtro, List<TipoEstudo> tipos){
        ArrayList<AcompanhamentoItem> itens = new ArrayList<>();

        if (tipos != null){
            TipoEstudo temp = null;
            AcompanhamentoTempoEstudoItem item = null;

            for (int i = 0; i < tipos.size(); i++){
                temp = tipos.get(i);

                if (temp.getChave() != null && !temp.getChave().equals(AprovadoConfiguracao.FILTRO_NAO_DEFINIDO)){
                    item = new AcompanhamentoTempoEstudoItem();
                    // Every item gets the same value, so the sort by value falls back to title
                    // order.
                    item.setValor(new Duracao(1, 0, 0).getTotalEmMilisegundos());
                    item.setTitulo(temp.getTexto());
                    item.setCor(temp.getCor());
                    itens.add(item);
                }
            }
        }

        da.close();
        return ordernarPorValor(itens);
    }


    /**
     * Never returns null: an empty Duracao stands in when the query finds nothing.
     */
    public Duracao ObterDuracaoTotalPeriodo(ListaFiltro filtro){
        Duracao itens = da.ObterDuracaoTotalPeriodo(filtro);
        da.close();
        return itens != null ? itens : new Duracao();
    }


    /**
     * Builds one bar per day of the filter range and fills it with study time from the database.
     * It then sorts by title only when asked; otherwise days stay in date order.
     */
    public ArrayList<AcompanhamentoItem> ListarTotalPeriodo(ListaFiltro filtro, Boolean ordernarAlfabeticamente){

        //Cria a lista vazia
        DataCalendario datac = null;
        ArrayList<AcompanhamentoItem> listaItens = new ArrayList<>();
        AcompanhamentoTempoEstudoItem item = null;

        //Primeiro vai criar os itens da lista com os dias (DIAS)
        if (filtro != null && filtro.getDataInicio() != null && filtro.getDataFinal() != null && filtro.getDataInicio().getTimeInMillis() < filtro.getDataFinal().getTimeInMillis()){
            // Days are created only when both dates exist and the start is before the end.
            // Otherwise an empty list still goes to the database step.
            int c = 1;
            datac = new DataCalendario(filtro.getDataInicio());

            // The start day is always added, and the loop stops once the next day is no longer
            // before the final instant. For example, the 1st at 00:00 to the 4th at 00:00 yields
            // the 1st, 2nd and 3rd.
            do {
                item = new AcompanhamentoTempoEstudoItem();
                item.setTitulo(datac.formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA));
                item.setTituloCurto(datac.formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA_DIA));
                item.setTituloAlternativo(UtilitarioAplicacao.formatarPrimeiraLetraMaiscula(datac.formatado(AprovadoConfiguracao.getInstance().FORMATO_DATA_DIA_SEMANA_CURTO)));

                // Bars alternate shades. c starts at 1, so the first, third and fifth days are
                // dark and the even days light.
                if (c % 2 == 0){
                    String cor = Integer.toHexString(this.context.getResources().getColor(R.color.inicioBarraClara));
                    // toHexString of an opaque color gives eight digits with alpha first, and
                    // substring(2) drops the alpha. For example, 0xFF3366CC becomes "ff3366cc" and
                    // then "#3366cc".
                    item.setCor("#" + cor.substring(2, cor.length()));
                }else {
                    String cor = Integer.toHexString(this.context.getResources().getColor(R.color.inicioBarraEscura));
                    item.setCor("#" + cor.substring(2, cor.length()));
                }
                listaItens.add(item);

                datac = datac.addDays(1);
                c++;
            }while (datac.getTimeInMillis() < filtro.getDataFinal().getTimeInMillis());

            //A última data (ultimo dia) sempre será o dia presente nos relatórios
            if (listaItens.size() > 0){
                // The last bar takes the highlight color, overriding its alternating shade.
                item = (AcompanhamentoTempoEstudoItem)listaItens.get(listaItens.size() - 1);
                String cor = Integer.toHexString(this.context.getResources().getColor(R.color.inicioBarraDestaque));
                item.setCor("#" + cor.substring(2, cor.length()));

                //Caso a palavra hoje tenha até 5 letras, ela substitui o texto do dia da semana
                if (this.context.getString(R.string.periodo_hoje).length() < 6){
                    item.setTituloAlternativo(UtilitarioAplicacao.formatarPrimeiraLetraMaiscula(this.context.getString(R.string.periodo_hoje)));
                }

            }
        }


        //Agora vou ler os tempos de estudo relacionados a estes dias
        listaItens = da.ListarTotalPeriodo(filtro, listaItens);

        //Agora vai ordernar de acordo com o parâmetro repassado
        listaItens = ordernarAlfabeticamente ? ordernarAlfabeticamente(listaItens) : listaItens;

        da.close();
        return listaItens;
    }



    /**
     * Groups the filtered activities into one line per subject, or per content when the filter
     * names a subject. Each line holds one value per period of the horizontal axis.
     */
    public ArrayList<AcompanhamentoItem> ListarLinhaTempo(ListaFiltro filtro, AcompanhamentoEixo eixo){

        //Primeiro vai ler todos os itens a ser listado em um período de acordo com os filtros ativos
        ArrayList<Atividade> atividades = this.Listar(filtro, true);

        //Agora vai criar uma lista com uma lista de itens para retornar
        ArrayList<AcompanhamentoItem> listaItens = new ArrayList<AcompanhamentoItem>();

        if (atividades == null || atividades.size() == 0){
            da.close();
            return listaItens;
        }

        //Também é preciso definir o início e final do período de acordo com as datas filtradas ou com o período das atividades listadas
        //Fora isso é preciso definir a lista de datas de acordo com a escala de linha do tempo definida até o momento
        DataCalendario dataInicio = filtro.getDataInicio() != null ? filtro.getDataInicio() : new DataCalendario(atividades.get(0).getDataHoraInicio()).inicio();
        // Without filter dates, the range runs from the start of the first listed activity's day
        // to the end of the last one's day.
        DataCalendario dataFim = filtro.getDataFinal() != null ? filtro.getDataFinal() : new DataCalendario(atividades.get(atividades.size() - 1).getDataHoraInicio()).fim();
        long timeAtividade;

        //vai carregar todas as divisões dos períodos para o eixo horizontal
        eixo.setEixoHorizontal(DataCalendario.ObterPeriodos(eixo.getEixoHorizontal(), dataInicio, dataFim));

        // If no periods can be built, there is nothing to place, so an empty list is returned.
        if (eixo.getEixoHorizontal() == null){
            da.close();
            return listaItens;
        }


        //Agora devo interar por todas as atividades jpa carregadas para ir organizando os itens que serão exibidos na linha do tempo
        Materia materia = filtro.getMateria();
        // True when the filter names a subject with a positive id; lines are then split by content
        // instead of subject.
        Boolean somenteUmaConteudo = materia != null && filtro.getMateria().getId() > 0 ? true : false;
        Atividade atividade = null;
        AcompanhamentoLinhaTempoItem temp = null;
        String titulo = null;
        Boolean existe = null;
        long quantidadeMilisegundos = 0;
        DataPeriodo periodo = null;

        for (int i = 0; i < atividades.size(); i++){
            atividade = atividades.get(i);
            quantidadeMilisegundos = atividade.getDuracao().getTotalEmMilisegundos();
            // The grand total counts every activity, even one that falls in no period.
            eixo.setValorTotal(eixo.getValorTotal() + quantidadeMilisegundos);
            timeAtividade = atividade.getDataHoraInicio().getTimeInMillis();
            existe = false;

            for (int e = 0; e < listaItens.size(); e++){
                titulo = this.context.getString(R.string.campo_nao_definido);

                // Items with id 0 or a blank name are grouped under the shared "not defined"
                // title.
                if (somenteUmaConteudo){
                    if (atividade.getConteudo().getId() > 0){
                        titulo = atividade.getConteudo().getNome();
                    }
                }else{
                    if (atividade.getMateria().getId() > 0){
                        titulo = atividade.getMateria().getNome();
                    }
                }

                if (titulo == null || titulo.length() == 0){
                    titulo = this.context.getString(R.string.campo_nao_definido);
                }

                temp = (AcompanhamentoLinhaTempoItem) listaItens.get(e);

                //Se o nome da matéria já estiver na lista, simplesmente somará a quantidade de milisegundos
                if (temp.getTitulo().equals(titulo)){
                    existe = true;
                    // Titles are unique in the list, so at most one line matches and takes the
                    // time.
                    temp.setValor(temp.getValor() + quantidadeMilisegundos);

                    //verifica em qual período de elementos esse dia faz parte para somar apenas na barra da área correta
                    for (int d = 0; d < temp.getItens().size(); d++){
                        ItemDataDuracao dataDuracao = temp.getItens().get(d);

                        // Both period bounds are exclusive. A line's periods follow the axis
                        // order, so the same instant also finds the matching axis bar below.
                        if (timeAtividade > dataDuracao.getDataInicio().getTimeInMillis() && timeAtividade < dataDuracao.getDataFinal().getTimeInMillis()){
                            dataDuracao.setDuracaoMilisegundos(dataDuracao.getDuracaoMilisegundos() + quantidadeMilisegundos);

                            //Também vai somar este valor na barra contínua do gráfico
                            for (int p = 0; p < eixo.getEixoHorizontal().size(); p++){
                                periodo = eixo.getEixoHorizontal().get(p);

                                if (timeAtividade > periodo.getDataInicio().getTimeInMillis() && timeAtividade < periodo.getDataFinal().getTimeInMillis()){
                                    // valorMaximo sums all lines within a period, giving the
                                    // stacked bar height that later sizes the vertical axis.
                                    periodo.setValorMaximo(periodo.getValorMaximo() + quantidadeMilisegundos);
                                }
                            }

                            //Após encontrar o dia correto, para o laço d
                            d = temp.getItens().size();
                        }
                    }
                }
            }

            //Se for um novo assunto ainda não filtrado, ele irá criá-lo na lista
            if (existe == false){
                // A new line starts with the "not defined" title and color. These are replaced
                // only when the subject or content has a positive id.
                temp = new AcompanhamentoLinhaTempoItem();
                temp.setTitulo(this.context.getString(R.string.campo_nao_definido));

                String cor = Integer.toHexString(this.context.getResources().getColor(R.color.itemNaoDefinido));
                temp.setCor("#" + cor.substring(2, cor.length()));

                if (somenteUmaConteudo){
                    Conteudo conteudo = atividade.getConteudo();

                    if (conteudo.getId() > 0){
                        temp.setCor(conteudo.getCor());
                        temp.setTitulo(conteudo.getNome());
                    }
                }else{
                    Materia materia2 = atividade.getMateria();

                    if (materia2.getId() > 0){
                        temp.setCor(materia2.getCor());
                        temp.setTitulo(materia2.getNome());
                    }
                }

                if (temp.getTitulo() == null || temp.getTitulo().length() == 0){
                    temp.setTitulo(this.context.getString(R.string.campo_nao_definido));
                }

                temp.setValor(quantidadeMilisegundos);

                //Agora vai adicionar os período na lista de dias filtrados
                for (int p = 0; p < eixo.getEixoHorizontal().size(); p++){
                    periodo = eixo.getEixoHorizontal().get(p);

                    //Na verdade ele deve verificar em qual período este item faz parte, e incluir apenas nele
                    if (timeAtividade > periodo.getDataInicio().getTimeInMillis() && timeAtividade < periodo.getDataFinal().getTimeInMillis()){
                        // Every line gets one entry per axis period, in axis order. Time goes only
                        // into the period holding this activity; the others stay 0, so all lines
                        // align.
                        temp.addItem(new ItemDataDuracao(periodo.getDataInicio(), periodo.getDataFinal(), quantidadeMilisegundos));
                        periodo.setValorMaximo(periodo.getValorMaximo() + quantidadeMilisegundos);
                    }else {
                        temp.addItem(new ItemDataDuracao(periodo.getDataInicio(), periodo.getDataFinal(), 0));
                    }
                }

                //Agora carrega na lista o item completo, com todos períodos
                listaItens.add(temp);
            }
        }


        //Agora devo determinar o total de intervalos do eixo vertical verificando qual é o maior períodod
        long maior = 0;
        // The tallest stacked period sets the vertical scale; with no time anywhere it stays 0.
        for (int p = 0; p < eixo.getEixoHorizontal().size(); p++){
            periodo = eixo.getEixoHorizontal().get(p);

            if (periodo.getValorMaximo() > maior){
                maior = periodo.getValorMaximo();
            }
        }

        Duracao.ObterIntervalos(eixo.getEixoVertical(), maior);

        //Agora ordena por valor
        listaItens = ordernarPorValor(listaItens);

        da.close();
        return listaItens;
    }



    /**
     * Compares titles without accents and in lower case, so accented and plain spellings sort
     * together. A null list is returned unchanged.
     */
    public ArrayList<AcompanhamentoItem> ordernarAlfabeticamente(ArrayList<AcompanhamentoItem> itens){

        if (itens == null){
            return itens;
        }

        Collections.sort(itens, new Comparator<AcompanhamentoItem>() {
            @Override
            public int compare(AcompanhamentoItem x, AcompanhamentoItem y)
            {
                String t1 = UtilitarioAplicacao.getInstance().formatarStringSemAcentosLowerCase(x.getTitulo());
                String t2 = UtilitarioAplicacao.getInstance().formatarStringSemAcentosLowerCase(y.getTitulo());
                return t1.compareToIgnoreCase(t2);
            }
        });

        return itens;
    }





    /**
     * Largest value first. Equal values fall back to title ignoring case, with a null title placed
     * after a named one. Example: values 5000, 9000 and 5000 order as 9000, then the two 5000s by
     * title.
     */
    public ArrayList<AcompanhamentoItem> ordernarPorValor(ArrayList<AcompanhamentoItem> itens){
        if (itens == null){
            return itens;
        }

        Collections.sort(itens, new Comparator<AcompanhamentoItem>() {
            @Override
            public int compare(AcompanhamentoItem x, AcompanhamentoItem y)
            {
                //Caso algum dos itens seja nulo ele envia para baixo ou para cima
                if (x == null){
                    // A null item sorts ahead of a non-null one.
                    return -1;
                }else if (y == null){
                    return 1;
                }

                long totalMilisegundos = y.getValor() - x.getValor();

                if (totalMilisegundos > 0){
                    return 1;
                }else if (totalMilisegundos < 0){
                    return -1;
                }else {
                    if (x.getTitulo() == null){
                        return 1;
                    }else if (y.getTitulo() == null){
                        return -1;
                    }else{
                        return x.getTitulo().compareToIgnoreCase(y.getTitulo());
                    }
                }
            }
        });
        return itens;
    }



    /**
     * Groups activities into one category per date and sums their durations. Only consecutive
     * activities with the same date text merge; a date that reappears later opens a new category.
     */
    public ArrayList<HistoricoCategoria> ListarHistorico(ListaFiltro filtro){
        ArrayList<HistoricoCategoria> categorias = new ArrayList<>();
        ArrayList<Atividade> atividades = this.Listar(filtro, false);
        ArrayList<Atividade> atividadesTemp = null;
        Atividade atividade = null;
        HistoricoCategoria categoria = null;

        if (atividades != null){
            String CHAVE_DATA_ATUAL = "";
            String CHAVE_DATA_ANTERIOR = "";
            String formato = AprovadoConfiguracao.getInstance().FORMATO_DATA.toString();
            int id = 0;

            for (int i=0; i < atividades.size(); i++){
                atividade = atividades.get(i);

                // Activities are compared by their date text in FORMATO_DATA, not by timestamp.
                CHAVE_DATA_ATUAL = atividade.getDataTexto(formato);

                //Se a data atual ainda não tiver sendo filtrada, o aplicativo irá criar um novo item na lista de categorias
                if (!CHAVE_DATA_ATUAL.equals(CHAVE_DATA_ANTERIOR)){
                    categoria = new HistoricoCategoria();
                    atividadesTemp = new ArrayList<>();
                    atividadesTemp.add(atividade);

                    categoria.setDataInicio(atividade.getDataHoraInicio());
                    categoria.setDuracao(atividade.getDuracao());
                    categoria.setItens(atividadesTemp);

                    // id remembers the category just added, which later same-date activities
                    // extend.
                    id = categorias.size();
                    categorias.add(categoria);
                } else {
                    if (id < categorias.size()){
                        //Este processe somente acontecerá caso a data deste item seja a mesma do item atual
                        categoria = categorias.get(id);
                        atividadesTemp = categoria.getItens();
                        atividadesTemp.add(atividade);

                        categoria.setItens(atividadesTemp);
                        categoria.setDuracao(Duracao.somarDuracao(categoria.getDuracao(), atividade.getDuracao()));
                    }
                }

                CHAVE_DATA_ANTERIOR = CHAVE_DATA_ATUAL;
            }
        }

        return categorias;
    }
}
