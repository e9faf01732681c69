/*
 * Backs a two-level expandable list of recorded exercise sessions: each group is a category with a
 * start date, a hit percentage and an exercise count, and each child is one recorded session. The
 * category list is shared with the caller and grown in place by addItem. getChildView fills
 * subject, content, notes, hit texts and a colour strip, then sizes a horizontal bar once the row
 * has been laid out.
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
import com.velreno.aprovado.models.entities.RegistroExercicio;
import com.velreno.aprovado.models.entities.RegistroExercicioCategoria;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class RegistroExercicioItemAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<RegistroExercicioCategoria> categorias;

    /**
     * The list is kept by reference, so addItem also changes the caller's list.
     */
    public RegistroExercicioItemAdapter(Context context, ArrayList<RegistroExercicioCategoria> categorias) {
        this.context = context;
        this.categorias = categorias;
    }

    /**
     * Matching uses the category's equals, so an item for an equal category lands in the stored
     * instance. getItens must not return null, and the caller must call notifyDataSetChanged
     * afterwards to redraw.
     */
    public void addItem(RegistroExercicio item, RegistroExercicioCategoria categoria){
        if (!categorias.contains(categoria)){
            categorias.add(categoria);
        }
        int index = categorias.indexOf(categoria);
        ArrayList<RegistroExercicio> itens = categorias.get(index).getItens();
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
     * Recycled rows keep earlier state, so each visibility and size is set again on every call.
     */
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final RegistroExercicio item = (RegistroExercicio) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.registro_exercicios_listar_linha_item, null);
        }

        TextView txtMateria = (TextView) convertView.findViewById(R.id.materia);
        txtMateria.setText(item.getMateria().getNome().toString());
        TextView txtConteudo = (TextView) convertView.findViewById(R.id.conteudo);
        txtConteudo.setText(item.getConteudo().getNome().toString());
        TextView txtAnotacoes = (TextView) convertView.findViewById(R.id.anotacoes);
        // getAnotacoes must not be null; empty notes are hidden with GONE and shown again
        // otherwise.
        if(item.getAnotacoes().length() == 0) {
            txtAnotacoes.setVisibility(View.GONE);
        } else {
            txtAnotacoes.setText(item.getAnotacoes());
            txtAnotacoes.setVisibility(View.VISIBLE);
        }

        TextView txtPorcentagem = (TextView) convertView.findViewById(R.id.porcentagemAcertos);
        txtPorcentagem.setText(item.getPorcentagemAcertosTexto());

        TextView txtQuantidadeAcertos = (TextView) convertView.findViewById(R.id.quantidadeAcertos);
        txtQuantidadeAcertos.setText(item.getQuantidadeAcertosTexto());

        int corMateria = 0;
        View cor = convertView.findViewById(R.id.cor);
        // A saved record (id above 0) uses its subject's colour, replacing it with a generated one
        // on the entity if parsing throws. Unsaved records draw a palette entry from indexes 0 to
        // 49, so Cores needs at least 50 entries.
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

        final View graficoAcerto = convertView.findViewById(R.id.graficoAcertos);
        View graficoErros = convertView.findViewById(R.id.graficoErros);

        graficoAcerto.setBackgroundColor(convertView.getResources().getColor(R.color.graficoAcerto));
        graficoErros.setBackgroundColor(convertView.getResources().getColor(R.color.graficoErro));

        final LinearLayout lyGrafico = (LinearLayout) convertView.findViewById(R.id.lyGrafico);
        // The width is computed in a posted task because before layout getWidth returns 0; posting
        // runs it once the row is measured.
        graficoAcerto.post(new Runnable() {
            @Override
            public void run() {
                // Integer arithmetic truncates: a 300 px track at 75 percent gives 225, at 33
                // percent gives 99. The bar is revealed only after it is sized.
                int largura = (lyGrafico.getWidth() * item.getPorcentagemAcertos()) / 100;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) graficoAcerto.getLayoutParams();
                params.width = largura;
                graficoAcerto.setLayoutParams(params);
                lyGrafico.setVisibility(View.VISIBLE);
            }
        });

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

        RegistroExercicioCategoria categoria = (RegistroExercicioCategoria) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.registro_exercicios_listar_linha_categoria, null);
        }

        Date data = categoria.getDataInicio();
        // getDate gives the day of the month, so the 7th shows "7".
        String dia = String.valueOf(data.getDate());
        TextView txtDia = (TextView) convertView.findViewById(R.id.dia);
        txtDia.setText(dia);

        // The patterns come from string resources; the formatted text is uppercased for the
        // header.
        String diaESemana = DateFormat.format(context.getString(R.string.formato_data_dia_semana), data).toString().toUpperCase();
        TextView txtDiaSemana = (TextView) convertView.findViewById(R.id.diaDaSemana);
        txtDiaSemana.setText(diaESemana);

        String mesEAno = DateFormat.format(context.getString(R.string.formato_data_mes_ano), data).toString().toUpperCase();
        TextView txtMesAno = (TextView) convertView.findViewById(R.id.mesAno);
        txtMesAno.setText(mesEAno);

        TextView txtPorcentagem = (TextView) convertView.findViewById(R.id.porcentagemAcertos);
        txtPorcentagem.setText(categoria.getPorcentagemAcertosTexto());

        int quantidade = categoria.getQuantidadeExercicios();
        // The count is passed twice, once to choose the plural form and once as the format
        // argument.
        String quantidadeTexto = context.getResources().getQuantityString(R.plurals.registro_exercicios_listar_quantidadetexto, quantidade, quantidade);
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
