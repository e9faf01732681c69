/*
 * Feeds a RecyclerView with study-activity rows. The adapter keeps a caller-supplied list, and
 * onBindViewHolder hands each item, the click listener and the edit flag to MyViewHolder.bind.
 * bind fills subject, content, notes, date, time, duration and a color strip, and shows a
 * study-type icon and exercise score only for users who own the exercise-record product. The
 * holder reads strings and drawables through the static activity field that every constructor
 * overwrites. clear, addItens and setItens change the list without notifying RecyclerView, so the
 * caller refreshes the view afterwards.
 */
package com.velreno.aprovado.controllers.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.Usuario;

import java.util.ArrayList;
import java.util.Random;

public class AtividadeListagemSimplesAdapter extends RecyclerView.Adapter<AtividadeListagemSimplesAdapter.MyViewHolder> {

    /**
     * Static, so every adapter instance and every holder share the Activity passed to whichever
     * constructor ran last; the static MyViewHolder reaches resources only through it.
     */
    private static Activity activity;
    private ArrayList<Atividade> itens;
    /**
     * Receives row clicks; when null, rows get no click handler at all.
     */
    private final AdapterView.OnItemClickListener listener;

    /**
     * When false, rows stay unclickable even if a listener is given; the three-argument
     * constructor defaults it to true.
     */
    private boolean isPossivelEditar;

    /**
     * The list is kept by reference, so clear and addItens modify the caller's own list.
     */
    public AtividadeListagemSimplesAdapter(ArrayList<Atividade> itens, Activity T, AdapterView.OnItemClickListener listener) {
        this.itens = itens;
        this.activity = T;
        this.listener = listener;
        this.isPossivelEditar = true;
    }

    public AtividadeListagemSimplesAdapter(ArrayList<Atividade> itens, Activity T, boolean isPossivelEditar, AdapterView.OnItemClickListener listener) {
        this.itens = itens;
        this.activity = T;
        this.isPossivelEditar = isPossivelEditar;
        this.listener = listener;
    }

    @Override
    public AtividadeListagemSimplesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View linha = LayoutInflater.from(parent.getContext()).inflate(R.layout.atividade_listagem_item, null);
        return new MyViewHolder(linha);
    }

    @Override
    public void onBindViewHolder(AtividadeListagemSimplesAdapter.MyViewHolder holder, int position) {
        final Atividade item = this.itens.get(position);
        activity.getLayoutInflater();
        holder.bind(itens.get(position), listener, isPossivelEditar);
    }

    @Override
    public long getItemId(int position) {
        // Uses the entity id as the RecyclerView item id.
        return itens.get(position).getId();
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of failing.
        if (itens != null)
            return itens.size();
        return 0;
    }

    public void clear() {
        if (itens != null)
            itens.clear();
    }

    /**
     * Appends in place; a null list here throws, unlike clear and getItemCount.
     */
    public void addItens(ArrayList<Atividade> itensLista) {
        itens.addAll(itensLista);
    }

    /**
     * Swaps the reference only; the previous list is left untouched.
     */
    public void setItens(ArrayList<Atividade> itensAtual) {
        itens = itensAtual;
    }

    /**
     * Looks up every child view once at construction; bind resets visibility on each call because
     * the same holder is reused for different items.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View linha;

        private TextView materia;
        private TextView conteudo;
        private TextView tvExercicio;
        private TextView anotacoes;
        private TextView data;
        private TextView hora;
        private TextView duracao;
        private View surface;
        private ImageView imgTipoEstudo;

        public MyViewHolder(View itemView) {
            super(itemView);
            linha = itemView;
            imgTipoEstudo = linha.findViewById(R.id.imgTipoEstudo);
            tvExercicio = itemView.findViewById(R.id.exercicio);
            materia = itemView.findViewById(R.id.materia);
            conteudo = itemView.findViewById(R.id.conteudo);
            anotacoes = itemView.findViewById(R.id.anotacoes);
            data = itemView.findViewById(R.id.data);
            hora = itemView.findViewById(R.id.hora);
            duracao = itemView.findViewById(R.id.duracao);
            surface = itemView.findViewById(R.id.cor);
        }

        public void bind(Atividade item, AdapterView.OnItemClickListener listener, boolean isPossivelEditar) {

            Usuario usuarioAtivo = AprovadoAplicacao.getInstance().getUsuarioAtivo();

            // Hidden first so a recycled row never keeps the previous item's score when this item
            // has no exercises.
            tvExercicio.setVisibility(View.GONE);
            // The user may own either of two product ids; without one, the icon is hidden and the
            // exercise line stays gone.
            if (usuarioAtivo.possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS)) {
                if (item.getTipoEstudo() != null) {
                    // Maps the study-type string to its icon; any unknown string, like a null
                    // type, falls back to the undefined icon.
                    switch (item.getTipoEstudo()) {
                        case "Resumo":
                            imgTipoEstudo.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_estudo_resumo));
                            break;
                        case "Aula":
                            imgTipoEstudo.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_estudo_sala_aula));
                            break;
                        case "Exercicio":
                            imgTipoEstudo.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_estudo_exercicio));
                            break;
                        case "Revisao":
                            imgTipoEstudo.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_estudo_revisao));
                            break;
                        case "Audio":
                            imgTipoEstudo.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_estudo_audio));
                            break;
                        case "LeiSeca":
                            imgTipoEstudo.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_estudo_leiseca));
                            break;
                        case "Doutrina":
                            imgTipoEstudo.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_estudo_doutrina));
                            break;
                        case "Jurisprudencia":
                            imgTipoEstudo.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_estudo_jurisprudencia));
                            break;
                        case "Video":
                            imgTipoEstudo.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_estudo_video));
                            break;
                        case "Leitura":
                            imgTipoEstudo.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_estudo_leitura));
                            break;
                        case "FlashCards":
                            imgTipoEstudo.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_estudo_flashcard));
                            break;
                        case "MapaMental":
                            imgTipoEstudo.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_estudo_mapamental));
                            break;
                        default:
                            imgTipoEstudo.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_estudo_nao_definido));
                            break;
                    }
                } else {
                    imgTipoEstudo.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_estudo_nao_definido));
                }

                imgTipoEstudo.setVisibility(View.VISIBLE);

                // A null or zero quantity leaves the line hidden. With acerto 7 and quantidade 10
                // the text is the label, then " 7/10 (", then the percentage text, then ")"; a
                // null acerto prints 0 instead.
                if (item.getExercicioQuantidade() != null && item.getExercicioQuantidade() > 0) {
                    String texto;
                    texto = activity.getString(R.string.registro_exercicios_exercicios);
                    if (item.getExercicioAcerto() != null) {
                        texto += " " + item.getExercicioAcertoString();
                    } else {
                        texto += " 0";
                    }
                    texto += "/" + item.getExercicioQuantidade();
                    texto += " (" + item.getPorcentagemAcertoTexto() + ")";

                    tvExercicio.setText(texto);
                    tvExercicio.setVisibility(View.VISIBLE);
                }
            } else {
                imgTipoEstudo.setVisibility(View.GONE);
            }

            // Assumes materia and its name are non-null.
            materia.setText(item.getMateria().getNome().toString());

            // The content line is shown only when its name is non-empty; otherwise it collapses.
            if (item.getConteudo().getNome().toString().length() > 0) {
                conteudo.setText(item.getConteudo().getNome().toString());
                conteudo.setVisibility(View.VISIBLE);
            } else {
                conteudo.setVisibility(View.GONE);
            }

            // Notes must be non-null here; empty notes collapse the view.
            if (item.getAnotacoes().length() == 0)
                anotacoes.setVisibility(View.GONE);
            else {
                anotacoes.setVisibility(View.VISIBLE);
                anotacoes.setText(item.getAnotacoes());
            }

            String dataFormatada = item.getDataHoraInicio().formatado(AprovadoConfiguracao.FORMATO_DATA);
            data.setText(dataFormatada);

            // Time is formatted by a helper that receives the Activity, separately from the date
            // format above.
            String horaFormatada = UtilitarioAplicacao.converterHoraMinuto(item.getDataHoraInicio(), activity);
            hora.setText(horaFormatada);

            duracao.setText(item.getDuracao().toStringHMSTrunc());

            // Saved items (id > 0) use their subject's color, and an unparsable color falls back
            // to a generated one that is not stored. Unsaved items get a random entry from the
            // first 50 of Cores on each bind, so their color can change when the row is rebound.
            int corCorrigida = Color.BLACK;
            if (item.getId() > 0) {
                try {
                    String cor = item.getMateria().getCor();
                    corCorrigida = Color.parseColor(cor);
                } catch (Exception e) {
                    String novaCor = UtilitarioAplicacao.gerarNovaCor();
                    corCorrigida = Color.parseColor(novaCor);
                }
            } else {
                Random random = new Random();
                // nextInt(50) yields 0 to 49, so Cores needs at least 50 entries.
                corCorrigida = Color.parseColor(UtilitarioAplicacao.Cores[random.nextInt(50)]);
            }

            surface.setBackgroundColor(corCorrigida);

            // The else branch clears the handler so a recycled row does not keep a click from an
            // earlier item.
            if (listener != null && isPossivelEditar) {
                linha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The AdapterView argument is null. The id comes from the holder, and
                        // RecyclerView reports NO_ID there unless the caller enables stable ids.
                        listener.onItemClick(null, v, getAdapterPosition(), getItemId());
                    }
                });
            } else {
                linha.setOnClickListener(null);
            }
        }
    }
}
