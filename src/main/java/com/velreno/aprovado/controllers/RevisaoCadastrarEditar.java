/*
 * Screen for registering a study review: the user picks or types a subject and a content in two
 * autocomplete fields, sets an activity date and notes, and saves through RevisaoBus. The revisao
 * field is the shared state that every step edits. The selecionouMateria and selecionouConteudo
 * listeners match typed text against known subjects and contents after normalizing both sides with
 * formatarStringSemAcentosLowerCase, then reuse the match or create a new unsynced entity. Typed
 * text only reaches the review through those listeners, so VerificarCadastroMateriaNova replays
 * both fields before the date picker opens, on resume and on save. The date picker result comes
 * back through the dialog click callback into onActivityResult, which updates the date and
 * recalculates the schedule.
 */
package com.velreno.aprovado.controllers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.controllers.extras.RevisaoAgendamentoView;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoAutoComplete;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoSpinner;
import com.velreno.aprovado.models.business.RevisaoBus;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.ItemFilterDropdown;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.Revisao;
import com.velreno.aprovado.service.ws.eventos.MateriaConteudoAtualizarDadosListener;
import com.velreno.aprovado.service.ws.eventos.MateriaConteudoDropdownListener;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RevisaoCadastrarEditar extends ActivityBase implements DialogInterface.OnClickListener {

    RevisaoBus busRevisao;
    private Revisao revisao;
    /**
     * Loaded once in onCreate; the subject listener matches typed names only against this list.
     */
    private ArrayList<com.velreno.aprovado.models.entities.Materia> materias;
    private Button btnDataAtividade;
    private AutoCompleteTextView acMateria;
    private AutoCompleteTextView acConteudo;
    /**
     * Holds the chosen activity date and time; both the date button label and the review's
     * DataCalendario come from it.
     */
    private Calendar dataAtividade;
    private EditText etAnotacoes;
    private RevisaoAgendamentoView vwRevisaoAgendamento;
    private TextView tvNovaMateria;
    private TextView tvNovoConteudo;
    private AppCompatButton btnSalvar;
    /**
     * Request code of the open dialog: 1 while the date picker is shown, and -1 once any dialog
     * click has been handled. onClick passes it on to onActivityResult.
     */
    private int dialogAtiva; //dialog atualmente aberta

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.revisao_cadasteditar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle(getString(R.string.revisao_cadastrar));

        aplicarMargemEdge(findViewById(R.id.raizPagina));

        busRevisao = new RevisaoBus(this);
        etAnotacoes = findViewById(R.id.etAnotacoes);
        btnDataAtividade = findViewById(R.id.btnDataAtividade);
        vwRevisaoAgendamento = findViewById(R.id.vwRevisaoAgendamento);
        btnSalvar = findViewById(R.id.btnSalvar);
        acMateria = (AutoCompleteTextView) findViewById(R.id.acMateria);
        acConteudo = (AutoCompleteTextView) findViewById(R.id.acConteudo);
        tvNovaMateria = findViewById(R.id.tvNovaMateria);
        tvNovoConteudo = findViewById(R.id.tvNovoConteudo);

        // Whether the active user owns the review-study product; it is passed to the scheduling
        // view.
        boolean possuiRevisao = AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS);

        dataAtividade = Calendar.getInstance();
        // A new review starts from the preferences stored by the last successful save and is dated
        // now. Otherwise the calendar is aligned to the existing review's date.
        if (revisao == null) {
            revisao = new Revisao();
            revisao = AprovadoAplicacao.getInstance().carregarPreferenciasRevisao(revisao, getApplicationContext());
            revisao.setDataAtividade(new DataCalendario(dataAtividade.getTimeInMillis()));
        } else {
            dataAtividade.setTime(revisao.getDataAtividade());
        }

        materias = UtilsMateriaConteudoSpinner.getInstance().CarregarObjetoMaterias(this);
        // A subject counts as already chosen if it has a positive id or a non-empty name. This
        // flag goes to the autocomplete helper, and when it is set the contents load right away.
        boolean isMateriaEditar = false;
        if (revisao.getMateria() != null) {
            if (revisao.getMateria().getId() > 0 || revisao.getMateria().getNome().length() > 0)
                isMateriaEditar = true;
        }
        UtilsMateriaConteudoAutoComplete.getInstance().CarregarMaterias(materias, acMateria, revisao.getMateria(), this, selecionouMateria, isMateriaEditar, atualizarDadosDropdownConteudo);
        acConteudo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A picked suggestion is matched against the current subject's contents by
                // normalized name. If nothing matches, a new Conteudo carrying the suggestion's
                // own name is set.
                ItemFilterDropdown item = (ItemFilterDropdown) parent.getItemAtPosition(position);
                String nomeTexto = item.getNome();
                nomeTexto = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(nomeTexto);
                ArrayList<Conteudo> conteudos = revisao.getMateria().getConteudos();
                Conteudo conteudo = null;
                for (int i = 0; i < conteudos.size(); i++) {
                    if (UtilitarioAplicacao.formatarStringSemAcentosLowerCase(conteudos.get(i).getNome()).equals(nomeTexto)) {
                        conteudo = conteudos.get(i);
                        revisao.setConteudo(conteudo);
                        break;
                    }
                }
                if (conteudo == null) {
                    conteudo = new Conteudo(item.getNome());
                    revisao.setConteudo(conteudo);
                }
            }
        });
        if(isMateriaEditar){
            CarregarConteudos();
        }
        try {
            // o parâmetro a seguir NÃO deve ser false nem true, deve ser NULL (remove animation when button is pressed)
            btnDataAtividade.setStateListAnimator(null);
        } catch (Exception ignored) {
        }
        CharSequence dataFormatada = DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataAtividade);
        btnDataAtividade.setText(dataFormatada);
        btnDataAtividade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Commits any typed subject and content before the dialog opens, so the review
                // matches the fields when the picked date triggers recalculation.
                VerificarCadastroMateriaNova();
                DialogFragment newFragment = new DatePickerFragment();
                Bundle arguments = new Bundle();
                // The picker is seeded with the current date; the month uses Calendar's zero-based
                // numbering, so March is passed as 2.
                arguments.putInt("YearDatePickerFragment", dataAtividade.get(Calendar.YEAR));
                arguments.putInt("MonthDatePickerFragment", dataAtividade.get(Calendar.MONTH));
                arguments.putInt("DayOfMonthDatePickerFragment", dataAtividade.get(Calendar.DAY_OF_MONTH));
                newFragment.setArguments(arguments);
                // Recorded so the dialog callback routes the result as request code 1.
                dialogAtiva = 1;
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        vwRevisaoAgendamento.carregarRevisao(revisao, this, possuiRevisao);
        btnSalvar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                salvarRevisao();
            }

        });

    }

    /**
     * Feeds the current text of both fields through the selection listeners with
     * isAtualizarAposExclusao false. The subject goes first because the content listener reads the
     * contents list of whatever subject the review holds at that moment.
     */
    private void VerificarCadastroMateriaNova() {
        String nomeMateria = "";
        if (acMateria.getText() != null)
            nomeMateria = acMateria.getText().toString();
        selecionouMateria.selecionouItem(nomeMateria,false);

        String nomeConteudo = "";
        if (acConteudo.getText() != null)
            nomeConteudo = acConteudo.getText().toString();
        selecionouConteudo.selecionouItem(nomeConteudo,false);
    }

    /**
     * Commits the fields, copies the notes and date into the review, and saves. Salvar returns an
     * error message that is empty on success.
     */
    private void salvarRevisao() {

        VerificarCadastroMateriaNova();

        AprovadoAplicacao.getInstance().getUsuarioAtivo();
        revisao.setAnotacoes(etAnotacoes.getText().toString());
        revisao.setDataAtividade(new DataCalendario(dataAtividade));

        String erro = busRevisao.Salvar(revisao);
        // A non-empty message is shown and the screen stays open. On success the review's choices
        // are stored as defaults for the next new review, and then the screen closes.
        if (erro.length() > 0)
            UtilitarioAplicacao.getInstance().publicarMensagem(erro, this);
        else {

            //Salvar preferências da revisão para preenchimento automático:
            AprovadoAplicacao.getInstance().salvarPreferenciasRevisao(revisao, getApplicationContext());

            finish();
        }
    }

    /**
     * Passed to both autocomplete loaders; calling atualizar re-commits both fields through
     * VerificarCadastroMateriaNova.
     */
    MateriaConteudoAtualizarDadosListener atualizarDadosDropdownConteudo = new MateriaConteudoAtualizarDadosListener() {
        @Override
        public void atualizar() {
            VerificarCadastroMateriaNova();
        }
    };

    MateriaConteudoDropdownListener selecionouMateria = new MateriaConteudoDropdownListener() {
        @Override
        public void selecionouItem(String nomeMateria,boolean isAtualizarAposExclusao) {
            // A null name is treated as empty. Clearing the field resets both subject and content
            // to blank entities and reloads the content suggestions from the blank subject.
            nomeMateria = (nomeMateria == null) ? "" : nomeMateria;
            String nomeMateriaNormalizado = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(nomeMateria);
            if (nomeMateriaNormalizado.length() == 0) {  //significa que o campo foi limpo
                if (tvNovaMateria != null)
                    tvNovaMateria.setVisibility(View.INVISIBLE);
                revisao.setMateria(new Materia());
                revisao.setConteudo(new Conteudo());
                CarregarConteudos();
                return;
            }
            // On a match, the review's subject is replaced only when the ids differ, so
            // reselecting the same subject keeps the chosen content. The field text then becomes
            // the stored name without opening suggestions, and a deletion-driven refresh also
            // resets the content.
            for (int i = 0; i < materias.size(); i++) {
                if (UtilitarioAplicacao.formatarStringSemAcentosLowerCase(materias.get(i).getNome()).equals(nomeMateriaNormalizado)) {

                    // verificar se a matéria carregada é a mesma
                    if (revisao.getMateria() != null) {
                        if (revisao.getMateria().getId() != materias.get(i).getId()) {
                            revisao.setMateria(materias.get(i));
                            acMateria.setText(revisao.getMateria().getNome(),false);
                            if(isAtualizarAposExclusao)
                                revisao.setConteudo(new Conteudo());
                            CarregarConteudos();
                        }
                    }
                    if (tvNovaMateria != null)
                        tvNovaMateria.setVisibility(View.INVISIBLE);
                    return;
                }
            }
            // Matéria não está cadastrada ainda
            if (revisao.getMateria() == null || (revisao.getMateria() != null && !revisao.getMateria().getNome().equals(nomeMateria))) {
                com.velreno.aprovado.models.entities.Materia m = new com.velreno.aprovado.models.entities.Materia(0L, nomeMateria, UtilitarioAplicacao.gerarNovaCor(), 0L);
                ArrayList<Conteudo> conteudos = new ArrayList<Conteudo>();
                m.setConteudos(conteudos);
                m.setExcluido(false);
                m.setSincronizado(false);
                revisao.setMateria(m);
                if (tvNovaMateria != null)
                    tvNovaMateria.setVisibility(View.VISIBLE);
                CarregarConteudos();
            }
        }
    };

    MateriaConteudoDropdownListener selecionouConteudo = new MateriaConteudoDropdownListener() {
        @Override
        public void selecionouItem(String nomeConteudo,boolean isAtualizarAposExclusao) {
            // Reads the contents of the subject set by the subject listener, which is why that
            // listener runs first. A null list skips the matching step.
            ArrayList<Conteudo> conteudos = revisao.getMateria().getConteudos();
            nomeConteudo = (nomeConteudo == null) ? "" : nomeConteudo;
            String nomeConteudoNormalizado = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(nomeConteudo);
            // O campo foi limpo ou não possui nome preenchido
            if (nomeConteudoNormalizado.length() == 0) {
                if (tvNovoConteudo != null)
                    tvNovoConteudo.setVisibility(View.INVISIBLE);
                // Blank content is stored as an empty Conteudo rather than null.
                revisao.setConteudo(new Conteudo());
                return;
            }
            if (conteudos != null) {
                for (int i = 0; i < conteudos.size(); i++) {
                    if (UtilitarioAplicacao.formatarStringSemAcentosLowerCase(conteudos.get(i).getNome()).equals(nomeConteudoNormalizado)) {

                        // determinar se o conteúdo carregado para a revisão é o mesmo
                        if (revisao.getConteudo() != null) {
                            // As with subjects, an entry with the same id is left as is. A
                            // different one replaces the content, and its stored spelling replaces
                            // the typed text.
                            if (revisao.getConteudo().getId() != conteudos.get(i).getId()) {
                                revisao.setConteudo(conteudos.get(i));
                                acConteudo.setText(revisao.getConteudo().getNome(),false);
                            }
                        }
                        if (tvNovoConteudo != null)
                            tvNovoConteudo.setVisibility(View.INVISIBLE);
                        return;
                    }
                }
            }
            // Conteúdo não está cadastrado ainda
            com.velreno.aprovado.models.entities.Conteudo c = new com.velreno.aprovado.models.entities.Conteudo(nomeConteudo);
            c.setExcluido(false);
            c.setSincronizado(false);
            revisao.setConteudo(c);
            if (tvNovoConteudo != null)
                tvNovoConteudo.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Refreshes the content autocomplete from the current subject's list. A content with a
     * positive id or non-empty name marks it as being edited, so the helper can prefill it.
     */
    public void CarregarConteudos() {
        ArrayList<Conteudo> conteudos = revisao.getMateria().getConteudos();
        boolean isConteudoEditar = false;

        if (revisao.getConteudo() != null) {
            if (revisao.getConteudo().getId() > 0 || revisao.getConteudo().getNome().length() > 0)
                isConteudoEditar = true;
        }

        UtilsMateriaConteudoAutoComplete.getInstance().CarregarConteudos(conteudos, acConteudo, revisao.getConteudo(), this, selecionouConteudo, isConteudoEditar, atualizarDadosDropdownConteudo);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Re-commits both fields each time the screen returns to the foreground.
        VerificarCadastroMateriaNova();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 1, the date picker, is handled, and only with result -1, which equals
        // Activity.RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        //0 = Atividade Cancelada, -1 = Ok
        if (requestCode == 1) {
            if (resultCode == -1) {
                // The chosen date is read from this activity's own intent and given the previous
                // hour and minute, so only the day changes: a pick of the 10th with a stored 14:30
                // becomes the 10th at 14:30.
                Date datadata = (Date) data.getSerializableExtra("YearDataDatePickerFragment");
                datadata.setHours(dataAtividade.get(Calendar.HOUR_OF_DAY));
                datadata.setMinutes(dataAtividade.get(Calendar.MINUTE));
                dataAtividade.setTime(datadata);
                CharSequence dataFormatada = DateFormat.format(AprovadoConfiguracao.FORMATO_DATA, dataAtividade);
                btnDataAtividade.setText(dataFormatada);

                revisao.setDataAtividade(new DataCalendario(datadata));
                // The review schedule depends on the activity date, so it is recomputed after the
                // change.
                vwRevisaoAgendamento.calcularRevisoes();
            }
        }

    }

    /**
     * Método implementando diretamente o DialogInterface.OnClickListener
     */

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // A positive click forwards the open dialog's code with result -1, and a which value of 0
        // forwards result 0. Every click then clears dialogAtiva, so a later click maps to request
        // code -1 and is ignored.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                onActivityResult(dialogAtiva, -1, getIntent());
                break;
            case 0: //cancelado
                onActivityResult(dialogAtiva, 0, getIntent());
                break;
        }
        dialogAtiva = -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's up button simply closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * EventBus delivers this on the main thread; the screen closes and the logged-out screen is
     * opened from it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent event) {
        finish();
        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(this);
    }

}
