/*
 * Feeds an expandable list of scheduled reviews, with categories as groups and review items as
 * children. The constructor formats today's date once, and getChildView compares each item's date
 * text against it. Group rows show either a title with an item count and a button to ignore
 * overdue reviews, or a date header, depending on agruparPorData. Child rows show the subject,
 * content, notes, sequence and day chips, and every click routes through abrirVisualizarRevisao.
 * Confirming the ignore dialog updates the data through RevisaoBus and posts RecarregarTelaEvent
 * on the default EventBus so the screen reloads; the adapter's own list is not changed by it.
 */
package com.velreno.aprovado.controllers.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.RevisaoVisualizar;
import com.velreno.aprovado.models.business.RevisaoBus;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.ListaFiltroRevisao;
import com.velreno.aprovado.models.entities.Revisao;
import com.velreno.aprovado.models.entities.RevisaoAgendadaCategoriaLista;
import com.velreno.aprovado.models.entities.RevisaoAgendadaItemLista;
import com.velreno.aprovado.service.ws.eventos.RecarregarTelaEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class RevisaoListarItemAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Holds the same list object the caller passed in, so addItem changes the caller's list as
     * well.
     */
    private ArrayList<RevisaoAgendadaCategoriaLista> categorias;
    /**
     * Chooses the group header style (date header versus title with count) and whether children
     * show weekday text or a date.
     */
    private final boolean agruparPorData;
    /**
     * Used only when ignoring overdue reviews, so the ignore action covers the whole filter rather
     * than only the tapped group.
     */
    private ListaFiltroRevisao filtro;
    /**
     * Both strings are computed once in the constructor, so "today" stays the day the adapter was
     * built for as long as it lives.
     */
    String formatoData;
    String dataHojeStr;

    public RevisaoListarItemAdapter(Context context, ArrayList<RevisaoAgendadaCategoriaLista> categorias, boolean agruparPorData, ListaFiltroRevisao filtro) {
        this.context = context;
        this.agruparPorData = agruparPorData;
        this.filtro = filtro;

        formatoData = AprovadoConfiguracao.FORMATO_DATA.toString();
        DataCalendario dataHoje = new DataCalendario(Calendar.getInstance());
        dataHojeStr = String.valueOf(DateFormat.format(formatoData, dataHoje));

        // A null or empty list skips the flagging; only the last category gets
        // setIsUltimoItem(true).
        if (categorias != null && categorias.size() > 0) {
            RevisaoAgendadaCategoriaLista categoria = categorias.get(categorias.size() - 1);
            categoria.setIsUltimoItem(true);
            if (categoria.getItens() != null && categoria.getItens().size() > 0) {
                RevisaoAgendadaItemLista itemLista = categoria.getItens().get(categoria.getItens().size() - 1);
            }
        }

        this.categorias = categorias;
    }

    /**
     * Appends the category when contains finds no equal one, then appends the item to that
     * category's list, so categorias and the category's item list must not be null. A category
     * added here is not flagged by setIsUltimoItem, and nothing here calls notifyDataSetChanged,
     * so the list redraws only when the caller triggers it.
     */
    public void addItem(RevisaoAgendadaItemLista item, RevisaoAgendadaCategoriaLista categoria) {
        if (!categorias.contains(categoria)) {
            categorias.add(categoria);
        }
        int posicao = categorias.indexOf(categoria);
        ArrayList<RevisaoAgendadaItemLista> itens = categorias.get(posicao).getItens();

        itens.add(item);
        categorias.get(posicao).setItens(itens);
    }

    @Override
    public Object getChild(int i, int i1) {
        // i is the group position and i1 is the child position within it; an out-of-range pair
        // throws.
        return this.categorias.get(i).getItens().get(i1);
    }

    @Override
    public long getChildId(int i, int i1) {
        // The id is the child's position inside its group, so two groups share the same child ids.
        return i1;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        final RevisaoAgendadaItemLista item = (RevisaoAgendadaItemLista) getChild(i, i1);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Recycled rows are reused, so every view below is reset on each bind to clear state left
        // by the row's previous item.
        if (view == null) {
            view = inflater.inflate(R.layout.revisao_listar_linha_item, null);
        }

        // A tap anywhere on the row opens the review, subject to the same product check as the
        // chips.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrirVisualizarRevisao(item);
            }
        });

        TextView txtMateria = (TextView) view.findViewById(R.id.materia);
        txtMateria.setText(item.getMateria().getNome().toString());

        TextView txtConteudo = (TextView) view.findViewById(R.id.conteudo);
        // Content is shown only when it exists and its name is not empty; otherwise the line is
        // removed from the layout.
        if (item.getConteudo() != null && item.getConteudo().getNome().toString().length() > 0) {
            txtConteudo.setText(item.getConteudo().getNome().toString());
            txtConteudo.setVisibility(View.VISIBLE);
        } else {
            txtConteudo.setVisibility(View.GONE);
        }

        TextView txtAnotacoes = (TextView) view.findViewById(R.id.anotacoes);
        if (item.getAnotacoes() != null && item.getAnotacoes().length() == 0) {
            txtAnotacoes.setVisibility(View.GONE);
        } else {
            txtAnotacoes.setVisibility(View.VISIBLE);
            txtAnotacoes.setText(item.getAnotacoes());
        }

        TextView txtRevisao = (TextView) view.findViewById(R.id.sequencia);
        // For example, sequence 2 shows the revisao_texto string followed by " 2".
        txtRevisao.setText(context.getString(R.string.revisao_texto) + " " + item.getSequencia());

        RelativeLayout cgDiasDefinidos = (RelativeLayout) view.findViewById(R.id.cgDiasDefinidosSemana);
        ChipGroup chipGroup = (ChipGroup) view.findViewById(R.id.cgDiasDefinidos);
        // Chips added for a previous item are removed before this item's chips are built.
        chipGroup.removeAllViews();

        TextView txtDiaDefinido = (TextView) view.findViewById(R.id.diaDefinido);
        TextView txtDataAtrasada = (TextView) view.findViewById(R.id.dataAtrasada);

        String textoDiaSemana = "";
        // Periodic reviews build one chip per defined day and check the one equal to
        // getDiaDefinido. Their label comes from a plural string, so for diaDefinido 3 the
        // quantity form for 3 is used.
        if (item.getTipoRevisao().equals(AprovadoConfiguracao.REVISAO_TIPO_PERIODICA)) {
            cgDiasDefinidos.setVisibility(View.GONE);
            chipGroup.setVisibility(View.VISIBLE);

            textoDiaSemana = context.getResources().getQuantityString(R.plurals.campo_dias, item.getDiaDefinido(), item.getDiaDefinido());

            if (item.getDiasDefinidos() != null) {
                for (int indice = 0; indice < item.getDiasDefinidos().size(); indice++) {
                    final Integer dia = item.getDiasDefinidos().get(indice);

                    // The chips are enabled only so they can take clicks; their checked state
                    // reflects the data, not user choice.
                    final Chip ck = new Chip(context, null, R.attr.RevisaoChipChoiceStyle);
                    ck.setText(String.valueOf(dia));
                    ck.setEnabled(true);
                    ck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // desfaz a marcação feita pelo clique; os chips só exibem o dia
                            Chip chip = (Chip) view;
                            chip.setChecked(!chip.isChecked());
                            abrirVisualizarRevisao(item);
                        }
                    });
                    if (dia == item.getDiaDefinido()) {
                        ck.setChecked(true);
                    } else {
                        ck.setChecked(false);
                    }
                    chipGroup.addView(ck);
                }
            }

        } else {
            // Other review types use the seven weekday chips from the layout, checked by
            // getDiaDefinido with 0 for Sunday through 6 for Saturday. The matching chip is
            // checked and sets textoDiaSemana, while the others get the fundoTela background.
            cgDiasDefinidos.setVisibility(View.VISIBLE);
            chipGroup.setVisibility(View.GONE);

            //DOMINGO
            final Chip ckRevisaoDomingo = (Chip) view.findViewById(R.id.ckRevisaoDomingo);
            ckRevisaoDomingo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // As with the periodic chips, the click toggles the check back so the chip
                    // keeps showing the stored day, and then opens the review.
                    Chip chip = (Chip) ckRevisaoDomingo;
                    chip.setChecked(!chip.isChecked());
                    abrirVisualizarRevisao(item);
                }
            });
            // If getDiaDefinido is outside 0 to 6, no chip is checked and textoDiaSemana stays
            // empty.
            if (item.getDiaDefinido() == 0) {
                textoDiaSemana = context.getString(R.string.campo_dia_semana_domingo);
                ckRevisaoDomingo.setChecked(true);
            } else {
                ckRevisaoDomingo.setChipBackgroundColor(context.getResources().getColorStateList(R.color.fundoTela));
                ckRevisaoDomingo.setChecked(false);
            }

            //SEGUNDA
            final Chip ckRevisaoSegunda = (Chip) view.findViewById(R.id.ckRevisaoSegunda);
            ckRevisaoSegunda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Chip chip = (Chip) ckRevisaoSegunda;
                    chip.setChecked(!chip.isChecked());
                    abrirVisualizarRevisao(item);
                }
            });
            if (item.getDiaDefinido() == 1) {
                textoDiaSemana = context.getString(R.string.campo_dia_semana_segunda);
                ckRevisaoSegunda.setChecked(true);
            } else {
                ckRevisaoSegunda.setChipBackgroundColor(context.getResources().getColorStateList(R.color.fundoTela));
                ckRevisaoSegunda.setChecked(false);
            }

            //TERÇA
            final Chip ckRevisaoTerca = (Chip) view.findViewById(R.id.ckRevisaoTerca);
            ckRevisaoTerca.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Chip chip = (Chip) ckRevisaoTerca;
                    chip.setChecked(!chip.isChecked());
                    abrirVisualizarRevisao(item);
                }
            });
            if (item.getDiaDefinido() == 2) {
                textoDiaSemana = context.getString(R.string.campo_dia_semana_terca);
                ckRevisaoTerca.setChecked(true);
            } else {
                ckRevisaoTerca.setChipBackgroundColor(context.getResources().getColorStateList(R.color.fundoTela));
                ckRevisaoTerca.setChecked(false);
            }

            //QUARTA
            final Chip ckRevisaoQuarta = (Chip) view.findViewById(R.id.ckRevisaoQuarta);
            ckRevisaoQuarta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Chip chip = (Chip) ckRevisaoQuarta;
                    chip.setChecked(!chip.isChecked());
                    abrirVisualizarRevisao(item);
                }
            });
            if (item.getDiaDefinido() == 3) {
                textoDiaSemana = context.getString(R.string.campo_dia_semana_quarta);
                ckRevisaoQuarta.setChecked(true);
            } else {
                ckRevisaoQuarta.setChipBackgroundColor(context.getResources().getColorStateList(R.color.fundoTela));
                ckRevisaoQuarta.setChecked(false);
            }

            //QUINTA
            final Chip ckRevisaoQuinta = (Chip) view.findViewById(R.id.ckRevisaoQuinta);
            ckRevisaoQuinta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Chip chip = (Chip) ckRevisaoQuinta;
                    chip.setChecked(!chip.isChecked());
                    abrirVisualizarRevisao(item);
                }
            });
            if (item.getDiaDefinido() == 4) {
                textoDiaSemana = context.getString(R.string.campo_dia_semana_quinta);
                ckRevisaoQuinta.setChecked(true);
            } else {
                ckRevisaoQuinta.setChipBackgroundColor(context.getResources().getColorStateList(R.color.fundoTela));
                ckRevisaoQuinta.setChecked(false);
            }

            //SEXTA
            final Chip ckRevisaoSexta = (Chip) view.findViewById(R.id.ckRevisaoSexta);
            ckRevisaoSexta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Chip chip = (Chip) ckRevisaoSexta;
                    chip.setChecked(!chip.isChecked());
                    abrirVisualizarRevisao(item);
                }
            });
            if (item.getDiaDefinido() == 5) {
                textoDiaSemana = context.getString(R.string.campo_dia_semana_sexta);
                ckRevisaoSexta.setChecked(true);
            } else {
                ckRevisaoSexta.setChipBackgroundColor(context.getResources().getColorStateList(R.color.fundoTela));
                ckRevisaoSexta.setChecked(false);
            }

            //SABADO
            final Chip ckRevisaoSabado = (Chip) view.findViewById(R.id.ckRevisaoSabado);
            ckRevisaoSabado.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Chip chip = (Chip) ckRevisaoSabado;
                    chip.setChecked(!chip.isChecked());
                    abrirVisualizarRevisao(item);
                }
            });
            if (item.getDiaDefinido() == 6) {
                textoDiaSemana = context.getString(R.string.campo_dia_semana_sabado);
                ckRevisaoSabado.setChecked(true);
            } else {
                ckRevisaoSabado.setChipBackgroundColor(context.getResources().getColorStateList(R.color.fundoTela));
                ckRevisaoSabado.setChecked(false);
            }
        }

        // The same format as dataHojeStr is used, so plain string equality means the same calendar
        // day.
        String dataStr = item.getDataTexto(formatoData);

        // In date grouping, or for an item due today, the weekday or day text is shown. Otherwise
        // the row shows the item's own date in the overdue field, for example an item dated
        // yesterday shows that date.
        if (agruparPorData || dataStr.equals(dataHojeStr)) {
            txtDiaDefinido.setText(textoDiaSemana);
            txtDiaDefinido.setVisibility(View.VISIBLE);
            txtDataAtrasada.setVisibility(View.GONE);
        } else {
            txtDiaDefinido.setVisibility(View.GONE);
            txtDataAtrasada.setVisibility(View.VISIBLE);
            txtDataAtrasada.setText(dataStr);
        }

        View cor = (View) view.findViewById(R.id.cor);
        int corView = 0;
        // Saved items (id > 0) use their subject's color. If that color can't be parsed, a new one
        // is generated on every bind. Items with id 0 or below take a random entry from the first
        // 50 of UtilitarioAplicacao.Cores, so their color can change each time the row is drawn.
        if (item.getId() > 0) {
            try {
                corView = Color.parseColor(item.getMateria().getCor());
            } catch (Exception ex) {
                corView = Color.parseColor(UtilitarioAplicacao.gerarNovaCor());
            }
        } else {
            Random rnd = new Random();
            corView = Color.parseColor(UtilitarioAplicacao.Cores[rnd.nextInt(50)]);
        }
        cor.setBackgroundColor(corView);

        return view;
    }

    /**
     * Does nothing unless the active user has PRODUTO_REVISAO_ESTUDOS and the item is not null.
     * Otherwise it loads the full Revisao by getRevisaoId and starts RevisaoVisualizar with it
     * under the extra key below, which that screen must read back. Revisao must be Serializable or
     * Parcelable for putExtra to accept it.
     */
    private void abrirVisualizarRevisao(RevisaoAgendadaItemLista item) {
        if (AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS) && item != null) {
            Revisao revisao = new RevisaoBus(context).Obter(item.getRevisaoId());

            Intent intent = new Intent(context, RevisaoVisualizar.class);
            intent.putExtra("RevisaoAgendadaSelecionadaAprovadoAplicacao", revisao);

            context.startActivity(intent);
        }
    }

    @Override
    public int getChildrenCount(int i) {
        // Any exception, such as a bad group index or a null item list, yields 0 children instead
        // of crashing the list.
        try {
            return this.categorias.get(i).getItens().size();
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public Object getGroup(int i) {
        return this.categorias.get(i);
    }

    @Override
    public int getGroupCount() {
        // A null list shows no groups, although the other lookups still assume a non-null list.
        if (categorias != null) {
            return this.categorias.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getGroupId(int i) {
        // The group id is its position, which hasStableIds reports as stable.
        return i;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        RevisaoAgendadaCategoriaLista categoria = (RevisaoAgendadaCategoriaLista) getGroup(i);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = inflater.inflate(R.layout.revisao_listar_linha_categoria, null);
        }

        // The header count comes from getQuantidadeItens, not from the size of the item list, so
        // the two can differ.
        int itens = categoria.getQuantidadeItens();

        TextView lblQuantidade = (TextView) view.findViewById(R.id.quantidade);

        AppCompatButton ignorarRevisoesAtrasadas = (AppCompatButton) view.findViewById(R.id.btnIgnorarRevisao);
        // The button is hidden first so that a recycled header from an overdue group doesn't keep
        // it visible.
        ignorarRevisoesAtrasadas.setVisibility(View.GONE);

        TextView lblTitulo = (TextView) view.findViewById(R.id.titulo);

        // Title mode shows something like "Today (3)". The ignore button appears only for groups
        // where getIsDataHoje is false.
        if (!agruparPorData) {
            lblTitulo.setText(categoria.getTitulo() + " (" + itens + ")");
            lblQuantidade.setVisibility(View.GONE);
            lblTitulo.setVisibility(View.VISIBLE);

            if (!categoria.getIsDataHoje()) {
                ignorarRevisoesAtrasadas.setVisibility(View.VISIBLE);
                ignorarRevisoesAtrasadas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ignorarRevisoesAtrasadas();
                    }
                });
            }
        } else {
            lblTitulo.setVisibility(View.GONE);
            lblQuantidade.setVisibility(View.VISIBLE);
            // The plural string is picked by the item count, for example 1 item versus 5 items.
            lblQuantidade.setText(context.getResources().getQuantityString(R.plurals.revisao_quantidade, itens, itens));

            TextView lblDia = (TextView) view.findViewById(R.id.dia);
            Date data = categoria.getDataInicio();
            // getDate gives the day of the month, for example 14; getDataInicio must not be null
            // here.
            lblDia.setText(String.valueOf(data.getDate()));

            // The weekday and the month/year are formatted from the same date and shown in upper
            // case.
            String diaSemana = DateFormat.format(AprovadoConfiguracao.FORMATO_DATA_DIA_SEMANA, data).toString().toUpperCase();
            TextView lblDiaSemana = (TextView) view.findViewById(R.id.diaDaSemana);
            lblDiaSemana.setText(diaSemana);

            String mesano = DateFormat.format(AprovadoConfiguracao.FORMATO_DATA_MES_ANO, data).toString().toUpperCase();
            TextView lblMesAno = (TextView) view.findViewById(R.id.mesAno);
            lblMesAno.setText(mesano);
        }
        return view;
    }

    /**
     * Shows a confirmation dialog. Its positive button ignores the overdue reviews matched by
     * filtro and then posts RecarregarTelaEvent so subscribers rebuild the list; the negative
     * button only closes the dialog.
     */
    private void ignorarRevisoesAtrasadas() {
        String msg = context.getString(R.string.revisao_ignorar_revisoes_atrasadas);

        AlertDialog.Builder alerta = new AlertDialog.Builder(context, R.style.DialogMaterialTheme)
                .setMessage(msg)
                .setPositiveButton(R.string.botao_ignorar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new RevisaoBus(context).IgnorarRevisoesAtrasadas(filtro);

                        EventBus.getDefault().post(new RecarregarTelaEvent());
                    }
                })
                .setNegativeButton(R.string.botao_cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        AlertDialog alertDialog = alerta.create();
        alertDialog.show();
    }

    @Override
    public boolean hasStableIds() {
        // Declares ids stable even though they are positions, so the list assumes a position keeps
        // the same item between updates.
        return true;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Every child row can be selected, which lets the row click reach the item.
        return true;
    }
}
