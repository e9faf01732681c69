/*
 * Backs a two-level expandable list of scheduled study sessions: each group is a category with a
 * start date, and each child is one scheduled item inside it. The category list is shared with the
 * caller, and addItem grows it in place. The list widget asks for counts and rows through the
 * adapter methods; getGroupView fills a date header with an item count, and getChildView fills the
 * subject, content, notes, time, repetition label and a colour strip.
 */
package com.velreno.aprovado.controllers.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.AgendamentoEstudo;
import com.velreno.aprovado.models.entities.AgendamentoEstudoCategoria;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class AgendamentoEstudoItemAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<AgendamentoEstudoCategoria> categorias;

    /**
     * The list is kept by reference, not copied, so addItem changes the caller's list too.
     */
    public AgendamentoEstudoItemAdapter(Context context, ArrayList<AgendamentoEstudoCategoria> categorias) {
        this.context = context;
        this.categorias = categorias;
    }

    /**
     * contains and indexOf rely on the category's equals, so an item for a category equal to one
     * already present goes into the stored instance, not the argument. The category's getItens
     * must not return null. The adapter is not notified here, so the caller must call
     * notifyDataSetChanged to redraw.
     */
    public void addItem(AgendamentoEstudo item, AgendamentoEstudoCategoria categoria){
        if (!categorias.contains(categoria)){
            categorias.add(categoria);
        }
        int index = categorias.indexOf(categoria);
        ArrayList<AgendamentoEstudo> itens = categorias.get(index).getItens();
        itens.add(item);
        categorias.get(index).setItens(itens);
    }

    public Object getChild(int groupPosition, int childPosititon) {
        return categorias.get(groupPosition).getItens().get(childPosititon);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Rows may be recycled, so every view state set below is set on both branches; otherwise an
     * old row's visibility would leak into a new one.
     */
    public View getChildView(int groupPosition, final int childPosition,  boolean isLastChild, View convertView, ViewGroup parent) {

        final AgendamentoEstudo item = (AgendamentoEstudo) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.agend_estudos_listar_linha_item, null);
        }

        TextView txtMateria = (TextView) convertView.findViewById(R.id.materia);
        txtMateria.setText(item.getMateria().getNome().toString());
        TextView txtConteudo = (TextView) convertView.findViewById(R.id.conteudo);
        txtConteudo.setText(item.getConteudo().getNome().toString());
        TextView txtAnotacoes = (TextView) convertView.findViewById(R.id.anotacoes);
        // getAnotacoes must not be null. Empty notes collapse the field with GONE so it takes no
        // space.
        if(item.getAnotacoes().length() == 0) {
            txtAnotacoes.setVisibility(View.GONE);
        } else {
            txtAnotacoes.setText(item.getAnotacoes());
            txtAnotacoes.setVisibility(View.VISIBLE);
        }

        String hora = UtilitarioAplicacao.converterHoraMinuto(item.getDataHora(), context);

        TextView txtHora = (TextView) convertView.findViewById(R.id.hora);
        txtHora.setText(hora);

        if(item.getPossuiRepeticao()) {
            int quantidade = item.getRepeticaoQuantidade();
            LinearLayout lyRepeticao = (LinearLayout) convertView.findViewById(R.id.lyRepeticao);
            // A count of zero or less hides the block even when repetition is on.
            if(quantidade > 0) {
                int tipo = item.getRepeticaoTipo();
                String tipoTexto = "";
                // Types 1, 2 and 3 each pick a plural resource; any other type leaves the text
                // empty while the block stays visible. The count is passed twice, once to choose
                // the plural form and once as the format argument, so 3 selects the plural form
                // and fills in 3.
                switch (tipo) {
                    case 1:
                        tipoTexto = context.getResources().getQuantityString(R.plurals.agend_estudos_repeticao_dias, quantidade, quantidade);
                        break;
                    case 2:
                        tipoTexto = context.getResources().getQuantityString(R.plurals.revisao_repeticao_semanas, quantidade, quantidade);
                        break;
                    case 3:
                        tipoTexto = context.getResources().getQuantityString(R.plurals.agend_estudos_repeticao_meses, quantidade, quantidade);
                        break;
                }
                TextView txtRepeticao = (TextView) convertView.findViewById(R.id.txtRepeticao);
                txtRepeticao.setText(tipoTexto);
                lyRepeticao.setVisibility(View.VISIBLE);
            } else {
                lyRepeticao.setVisibility(View.GONE);
            }
        } else {
            convertView.findViewById(R.id.lyRepeticao).setVisibility(View.GONE);
        }

        int corMateria = 0;
        View cor = convertView.findViewById(R.id.cor);
        // A saved item (id above 0) uses its subject's colour; if parsing throws, the subject gets
        // a new generated colour, which is written back to the entity. Unsaved items get a random
        // palette entry from indexes 0 to 49, so Cores must hold at least 50 entries.
        if(item.getId() > 0) {
            try { corMateria = Color.parseColor(item.getMateria().getCor()); } catch (Exception e) {
                item.getMateria().setCor(UtilitarioAplicacao.gerarNovaCor());
                corMateria = Color.parseColor(item.getMateria().getCor());
            }
        } else {
            Random rand = new Random();
            corMateria =  Color.parseColor(UtilitarioAplicacao.Cores[rand.nextInt(50)]);
        }
        cor.setBackgroundColor(corMateria);

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return categorias.get(groupPosition).getItens().size();
    }

    public Object getGroup(int groupPosition) {
        return categorias.get(groupPosition);
    }

    public int getGroupCount() {
        return categorias.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        AgendamentoEstudoCategoria categoria = (AgendamentoEstudoCategoria) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.agend_estudos_listar_linha_categoria, null);
        }

        // getDate gives the day of the month, so the 7th shows "7".
        Date data = categoria.getDataInicio();
        String dia = String.valueOf(data.getDate());
        TextView txtDia = (TextView) convertView.findViewById(R.id.dia);
        txtDia.setText(dia);

        // The patterns come from string resources, so their output follows the resource text; the
        // result is uppercased for the header.
        String diaESemana = DateFormat.format(context.getString(R.string.formato_data_dia_semana), data).toString().toUpperCase();
        TextView txtDiaSemana = (TextView) convertView.findViewById(R.id.diaDaSemana);
        txtDiaSemana.setText(diaESemana);

        String mesEAno = DateFormat.format(context.getString(R.string.formato_data_mes_ano), data).toString().toUpperCase();
        TextView txtMesAno = (TextView) convertView.findViewById(R.id.mesAno);
        txtMesAno.setText(mesEAno);

        // The count comes from the category's own getter, not from the size of its item list.
        int quantidade = categoria.getQuantidadeItens();
        String quantidadeTexto = context.getResources().getQuantityString(R.plurals.agend_estudos_listar_quantidadetexto, quantidade, quantidade);
        TextView txtQuantidade = (TextView) convertView.findViewById(R.id.quantidade);
        txtQuantidade.setText(quantidadeTexto);

        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
}
