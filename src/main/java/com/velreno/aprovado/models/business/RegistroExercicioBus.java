/*
 * Turns exercise records from RegistroExercicioDa into grouped lists and chart series. Listar
 * groups records into date categories with summed exercise and correct-answer counts.
 * ListarDesempenho builds the period axis from the filter or from the records' own dates. It then
 * builds one item per subject, or per content when the filter names a subject, each with a
 * per-period breakdown, and fills the axis totals and vertical ticks. ListarDesempenhoBloqueado
 * builds the same shapes from index-derived values for up to three subjects, and both results end
 * sorted by ordernarPorValor.
 */
package com.velreno.aprovado.models.business;

import android.content.Context;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.da.RegistroExercicioDa;
import com.velreno.aprovado.models.entities.AcompanhamentoDesempenhoItem;
import com.velreno.aprovado.models.entities.AcompanhamentoEixo;
import com.velreno.aprovado.models.entities.AcompanhamentoItem;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.DataPeriodo;
import com.velreno.aprovado.models.entities.ItemDataExercicio;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.RegistroExercicio;
import com.velreno.aprovado.models.entities.RegistroExercicioCategoria;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class RegistroExercicioBus {

    private Context context;
    RegistroExercicioDa da = null;

    public RegistroExercicioBus(Context pContext) {
        context = pContext;
        da = new RegistroExercicioDa(context);
    }

    /**
     * Records are grouped by their date text in AprovadoConfiguracao.FORMATO_DATA. Only
     * consecutive records merge, so the DA's order decides the grouping, and a date that reappears
     * after another date starts a new category. A null DA list gives an empty result.
     */
    public ArrayList<RegistroExercicioCategoria> Listar(ListaFiltro pFiltro) {
        ArrayList<RegistroExercicioCategoria> retorno = new ArrayList<>();
        ArrayList<RegistroExercicio> lista = da.Listar(pFiltro);
        da.close();

        if (lista !=null) {
            RegistroExercicio item;
            RegistroExercicioCategoria itemCategoria = null;
            // Starts empty so the first record opens a category; afterwards it holds the previous
            // record's date text.
            String titulo = "";
            String dataAtual = (String)AprovadoConfiguracao.FORMATO_DATA;
            int indexCategoria = 0;
            for (int i = 0; i < lista.size(); i++) {
                item = lista.get(i);

                //Fazer verificação da categoria atual
                if (!item.getDataTexto(dataAtual).equals(titulo)){
                    //Gerar uma nova categoria
                    itemCategoria = new RegistroExercicioCategoria();
                    ArrayList<RegistroExercicio> itens = new ArrayList<>();
                    itens.add(item);
                    // A new category takes its first record's date as start, and its counts begin
                    // at that record's totals.
                    itemCategoria.setDataInicio(item.getDataHora());
                    itemCategoria.setQuantidadeExercicios(itemCategoria.getQuantidadeExercicios() + item.getQuantidadeExercicios());
                    itemCategoria.setQuantidadeAcertos(itemCategoria.getQuantidadeAcertos() + item.getQuantidadeAcertos());
                    itemCategoria.setItens(itens);
                    // Points at the category just added, which the else branch extends for the
                    // records that follow.
                    indexCategoria = retorno.size();
                    retorno.add(itemCategoria);
                }
                else{
                    //Incrementar item na categoria atual
                    if (indexCategoria < retorno.size()) {
                        itemCategoria = retorno.get(indexCategoria);
                        ArrayList<RegistroExercicio> itens = itemCategoria.getItens();
                        itemCategoria.setQuantidadeExercicios(itemCategoria.getQuantidadeExercicios() + item.getQuantidadeExercicios());
                        itemCategoria.setQuantidadeAcertos(itemCategoria.getQuantidadeAcertos() + item.getQuantidadeAcertos());
                        itens.add(item);
                        itemCategoria.setItens(itens);
                    }
                }
                titulo = item.getDataTexto(dataAtual);
            }
        }

        return retorno;
    }


    /**
     * Changes pEixo: it replaces the horizontal axis, adds every record's exercises and correct
     * answers to the axis totals, and appends the vertical ticks. pFiltro is dereferenced, so it
     * must not be null; an empty DA result returns an empty list and leaves pEixo untouched.
     */
    public ArrayList<AcompanhamentoDesempenhoItem> ListarDesempenho(ListaFiltro pFiltro, AcompanhamentoEixo pEixo) {
        ArrayList<RegistroExercicio> lista = da.Listar(pFiltro);
        da.close();

        ArrayList<AcompanhamentoDesempenhoItem> retorno = new ArrayList<>();

        if (lista !=null && lista.size()>0) {

            //Validar se foi definido data inicial e final para o filtro.
            DataCalendario dataInicio;
            DataCalendario dataFinal;
            // A missing start or end date falls back to the first or last record's date, so the
            // axis covers the records returned.
            if (pFiltro.getDataInicio()==null)
                dataInicio = new DataCalendario(lista.get(0).getDataHora());
            else dataInicio = pFiltro.getDataInicio();

            if (pFiltro.getDataFinal()==null)
                dataFinal = new DataCalendario(lista.get(lista.size()-1).getDataHora());
            else dataFinal = pFiltro.getDataFinal();

            //Gerar o eixo horizontal do gráfico
            pEixo.setEixoHorizontal(DataCalendario.ObterPeriodos(pEixo.getEixoHorizontal(), dataInicio.inicio(), dataFinal.fim()));

            // The breakdowns below are built from whatever periods ObterPeriodos returned; a null
            // axis skips all grouping, totals and ticks.
            if (pEixo.getEixoHorizontal() != null) {
                AcompanhamentoDesempenhoItem itemDesempenho;
                RegistroExercicio itemLista;
                Boolean isMateria = true;

                // A filter naming one subject (id above 0) groups by content instead of by
                // subject, splitting that subject's chart by content.
                if (pFiltro.getMateria()!= null && pFiltro.getMateria().getId()>0)
                    isMateria = false;

                for (int i = 0; i < lista.size(); i++) {
                    itemLista = lista.get(i);

                    pEixo.setValorTotal(pEixo.getValorTotal() + itemLista.getQuantidadeExercicios());
                    pEixo.setAcertoTotal(pEixo.getAcertoTotal() + itemLista.getQuantidadeAcertos());
                    long milisegundos = itemLista.getDataHora().getTimeInMillis();

                    //Filtrar a matéria do item da lista
                    Boolean isEncontrou = false;
                    // Items are matched by title, not by id. Records whose subject or content id
                    // is not above 0 all get the campo_nao_definido title and so merge into one
                    // item.
                    for (int j = 0; j < retorno.size(); j++) {
                        //Obter o título do item da lista
                        String titulo = context.getString(R.string.campo_nao_definido);

                        if (isMateria) {
                            if (itemLista.getMateria().getId() > 0)
                                titulo = itemLista.getMateria().getNome();
                        }
                        else{
                            if (itemLista.getConteudo().getId() > 0)
                                titulo = itemLista.getConteudo().getNome();
                        }

                        itemDesempenho = retorno.get(j);
                        //Caso já exista esse item, apenas incrementar os totais
                        if (itemDesempenho.getTitulo().equals(titulo)) {
                            itemDesempenho.setQuantidadeExercicios(itemDesempenho.getQuantidadeExercicios() + itemLista.getQuantidadeExercicios());
                            itemDesempenho.setQuantidadeAcertos(itemDesempenho.getQuantidadeAcertos() + itemLista.getQuantidadeAcertos());
                            if (itemDesempenho.getItens()==null) {
                                itemDesempenho.setItens(new ArrayList<ItemDataExercicio>());
                            }

                            //Encontrar a data
                            for (int x = 0; x < itemDesempenho.getItens().size(); x++) {
                                ItemDataExercicio itemData = itemDesempenho.getItens().get(x);
                                // A record counts toward the first period that strictly encloses
                                // its time. A time exactly on a bound matches no period, so only
                                // the item totals grow.
                                if (milisegundos > itemData.getDataInicio().getTimeInMillis()
                                        && milisegundos < itemData.getDataFinal().getTimeInMillis()) {

                                    //Somar neste item o valor selecionado na lista
                                    itemData.setQuantidadeExercicios(itemData.getQuantidadeExercicios() + itemLista.getQuantidadeExercicios());
                                    itemData.setQuantidadeAcertos(itemData.getQuantidadeAcertos() + itemLista.getQuantidadeAcertos());
                                    break;
                                }
                            }

                            isEncontrou = true;
                        }
                    }

                    //Caso não tenha encontrado, adicionar um novo item na retorno
                    if (!isEncontrou) {
                        //Adicionar item na retorno
                        itemDesempenho = new AcompanhamentoDesempenhoItem();
                        // A new item starts with the undefined title and colour, and takes the
                        // subject's or content's colour and name when that id is above 0.
                        itemDesempenho.setTitulo(context.getString(R.string.campo_nao_definido));
                        // The ARGB colour int is written as hex and its first two digits, the
                        // alpha, are dropped: 0xFF336699 gives "ff336699" and then "#336699".
                        String corId = Integer.toHexString(context.getResources().getColor(R.color.itemNaoDefinido));
                        itemDesempenho.setCor("#" + corId.substring(2, corId.length()));

                        //Definir os itens relacionados a matéria
                        Materia itemMateria;
                        Conteudo itemConteudo;
                        if (isMateria) {
                            itemMateria = itemLista.getMateria();
                            if (itemMateria.getId() > 0) {
                                itemDesempenho.setCor(itemMateria.getCor());
                                itemDesempenho.setTitulo(itemMateria.getNome());
                            }
                        }
                        else{
                            itemConteudo = itemLista.getConteudo();
                            if (itemConteudo.getId() > 0) {
                                itemDesempenho.setCor(itemConteudo.getCor());
                                itemDesempenho.setTitulo(itemConteudo.getNome());
                            }
                        }
                        itemDesempenho.setQuantidadeExercicios(itemLista.getQuantidadeExercicios());
                        itemDesempenho.setQuantidadeAcertos(itemLista.getQuantidadeAcertos());

                        //Adicionar os itens para cada periodo
                        DataPeriodo itemPeriodo;
                        // One ItemDataExercicio is added per axis period, so every item's
                        // breakdown lines up with the axis; only the period enclosing the record
                        // gets its counts.
                        for (int x = 0; x < pEixo.getEixoHorizontal().size(); x++) {
                            //Encontrar a data
                            itemPeriodo = pEixo.getEixoHorizontal().get(x);
                            if (milisegundos > itemPeriodo.getDataInicio().getTimeInMillis() && milisegundos < itemPeriodo.getDataFinal().getTimeInMillis()) {
                                itemDesempenho.addItem(new ItemDataExercicio(itemPeriodo.getDataInicio(), itemPeriodo.getDataFinal(), itemLista.getQuantidadeExercicios(), itemLista.getQuantidadeAcertos()));
                            }
                            else {
                                itemDesempenho.addItem(new ItemDataExercicio(itemPeriodo.getDataInicio(), itemPeriodo.getDataFinal(), 0, 0));
                            }
                        }

                        retorno.add(itemDesempenho);
                    }

                }


                //Defini os valores do eixo vertical
                pEixo.getEixoVertical().add(new Long(0));
                // With the 0 added just above, the vertical ticks run from 0 to 100 in steps of
                // 25. They are appended to the axis's existing list, which this method does not
                // clear.
                pEixo.getEixoVertical().add(new Long(25));
                pEixo.getEixoVertical().add(new Long(50));
                pEixo.getEixoVertical().add(new Long(75));
                pEixo.getEixoVertical().add(new Long(100));
            }
        }

        // The result is ordered by ordernarPorValor before it is returned, even when empty.
        retorno = ordernarPorValor(retorno);

        da.close();
        return retorno;
    }

    /**
     * Builds chart data without reading records. pLista must not be null, and at most its first
     * three subjects are used; a missing start or end date falls back to the current time.
     */
    public ArrayList<AcompanhamentoDesempenhoItem> ListarDesempenhoBloqueado(ListaFiltro pFiltro, AcompanhamentoEixo pEixo, ArrayList<Materia> pLista) {
        ArrayList<RegistroExercicio> lista = new ArrayList<>();

        ArrayList<AcompanhamentoDesempenhoItem> retorno = new ArrayList<>();

        //Validar se foi definido data inicial e final para o filtro.
        DataCalendario dataInicio;
        DataCalendario dataFinal;
        if (pFiltro.getDataInicio()==null)
            dataInicio = new DataCalendario(Calendar.getInstance());
        else dataInicio = pFiltro.getDataInicio();

        if (pFiltro.getDataFinal()==null) {
            dataFinal = new DataCalendario(Calendar.getInstance());
            dataFinal.addDays(30);
        }
        else dataFinal = pFiltro.getDataFinal();

        //Gerar o eixo horizontal do gráfico
        pEixo.setEixoHorizontal(DataCalendario.ObterPeriodos(pEixo.getEixoHorizontal(), dataInicio.inicio(), dataFinal.fim()));

        if (pEixo.getEixoHorizontal() != null) {
            AcompanhamentoDesempenhoItem itemDesempenho;
            Materia itemLista;
            Boolean isMateria = true;

            if (pFiltro.getMateria()!= null && pFiltro.getMateria().getId()>0)
                isMateria = false;

            int tamanho = pLista.size();
            if (tamanho>3) tamanho = 3;
            for (int i = 0; i < tamanho; i++) {
                itemLista = pLista.get(i);

                //Valores de exemplo para cada matéria
                pEixo.setValorTotal(pEixo.getValorTotal() + ((i+1)*10));
                // Subject i gets (i+1)*10 exercises at a hit rate of (i+6)/10: 10 exercises with 6
                // correct, 20 with 14, 30 with 24. Three subjects add 60 and 44 to the axis
                // totals.
                double valor = ((i+6)*10);
                valor = valor / 100;
                double valortotal = ((i+1)*10)*valor;
                pEixo.setAcertoTotal((int)(pEixo.getAcertoTotal() + valortotal));

                String titulo = itemLista.getNome();
                //Adicionar item na retorno
                itemDesempenho = new AcompanhamentoDesempenhoItem();
                itemDesempenho.setTitulo(titulo);
                itemDesempenho.setCor(itemLista.getCor());
                itemDesempenho.setQuantidadeExercicios((i+1)*10);
                itemDesempenho.setQuantidadeAcertos((int)(valortotal));

                //Adicionar os itens para cada periodo
                DataPeriodo itemPeriodo;
                for (int x = 0; x < pEixo.getEixoHorizontal().size(); x++) {
                    //Encontrar a data
                    itemPeriodo = pEixo.getEixoHorizontal().get(x);
                    // Period i gets the exercises with half the correct answers, truncated (6
                    // gives 3). Period i+2 gets the full counts, and every other period gets
                    // zeros; periods beyond the axis end are not produced.
                    if (x==i) {
                        itemDesempenho.addItem(new ItemDataExercicio(itemPeriodo.getDataInicio(), itemPeriodo.getDataFinal()
                                , itemDesempenho.getQuantidadeExercicios()
                                , (int) ((double) itemDesempenho.getQuantidadeAcertos() * .5)));
                    }
                    else if (x==i+2) {
                        itemDesempenho.addItem(new ItemDataExercicio(itemPeriodo.getDataInicio(), itemPeriodo.getDataFinal()
                                , itemDesempenho.getQuantidadeExercicios()
                                , itemDesempenho.getQuantidadeAcertos()));
                    }
                    else {
                        itemDesempenho.addItem(new ItemDataExercicio(itemPeriodo.getDataInicio(), itemPeriodo.getDataFinal(), 0, 0));
                    }
                }

                retorno.add(itemDesempenho);
            }


            //Defini os valores do eixo vertical
            pEixo.getEixoVertical().add(new Long(0));
            // Same ticks as in ListarDesempenho, from 0 to 100 in steps of 25, appended to the
            // existing list.
            pEixo.getEixoVertical().add(new Long(25));
            pEixo.getEixoVertical().add(new Long(50));
            pEixo.getEixoVertical().add(new Long(75));
            pEixo.getEixoVertical().add(new Long(100));
        }

        retorno = ordernarPorValor(retorno);

        da.close();
        return retorno;
    }

    /**
     * Sorts in place by title: both titles pass through
     * UtilitarioAplicacao.formatarStringSemAcentosLowerCase and are then compared ignoring case. A
     * null list is returned unchanged.
     */
    public ArrayList<AcompanhamentoDesempenhoItem> ordernarAlfabeticamente(ArrayList<AcompanhamentoDesempenhoItem> lista) {
        if (null == lista) {
            return lista;
        } else {
            Collections.sort(lista, new Comparator<AcompanhamentoItem>() {
                @Override
                public int compare(AcompanhamentoItem fruta1, AcompanhamentoItem fruta2) {
                    UtilitarioAplicacao u1 = UtilitarioAplicacao.getInstance();
                    String titulo1 = u1.formatarStringSemAcentosLowerCase(fruta1.getTitulo());

                    UtilitarioAplicacao u2 = UtilitarioAplicacao.getInstance();
                    String titulo2 = u2.formatarStringSemAcentosLowerCase(fruta2.getTitulo());

                    return titulo1.compareToIgnoreCase(titulo2);
                }
            });
            return lista;
        }
    }

    /**
     * Sorts in place: null entries first, then higher getValor before lower. Ties are broken by
     * title ignoring case, with null titles last.
     */
    public ArrayList<AcompanhamentoDesempenhoItem> ordernarPorValor(ArrayList<AcompanhamentoDesempenhoItem> lista) {
        if (null == lista) {
            return lista;
        } else {
            Collections.sort(lista, new Comparator<AcompanhamentoDesempenhoItem>() {
                @Override
                public int compare(AcompanhamentoDesempenhoItem fruta1, AcompanhamentoDesempenhoItem fruta2) {
                    if (fruta1==null) return -1;
                    if (fruta2==null) return 1;

                    int ordenar = (int)(fruta2.getValor() - fruta1.getValor());
                    if (ordenar == 0) {
                        if (fruta1.getTitulo() == null) return 1;
                        if (fruta2.getTitulo() == null) return -1;
                        return fruta1.getTitulo().compareToIgnoreCase(fruta2.getTitulo());
                    } else {
                        return ordenar;
                    }
                }
            });
            return lista;
        }
    }

    /**
     * Never returns null: a missing DA result becomes an empty AcompanhamentoDesempenhoItem.
     */
    public AcompanhamentoDesempenhoItem ObterTotalExerciciosPeriodo(ListaFiltro pFiltro) {
        AcompanhamentoDesempenhoItem retorno = da.ObterTotalExerciciosPeriodo(pFiltro);
        da.close();
        if (retorno == null) return new AcompanhamentoDesempenhoItem();
        return retorno;
    }
}
