/*
 * Screen for creating or editing one study activity: it reads an Atividade from the launching
 * Intent, or starts a blank one, fills a form with start date and time, duration, notes, subject
 * and content autocompletes, study type and exercise counts, and saves through AtividadeBus. The
 * fields atividade, dataInicio and materias are shared by all handlers. Before each dialog, delete
 * and save, VerificarCadastroMateriaNova pushes the typed subject and content names through the
 * selecionouMateria and selecionouConteudo listeners so atividade matches the text boxes. Picker
 * fragments are opened with dialogAtiva set to 1, 2 or 3, and onClick forwards that code to
 * onActivityResult, which applies the picked value. The footer banner is attached in onResume and
 * detached in onStop or by an event.
 */
package com.velreno.aprovado.controllers;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AnuncioAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.controllers.extras.MensagemListener;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoAutoComplete;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoSpinner;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.business.CicloEstudosBus;
import com.velreno.aprovado.models.entities.AcompanhamentoPlanejamento;
import com.velreno.aprovado.models.entities.AcompanhamentoPlanejamentoItem;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.CicloEstudos;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.ItemFilterDropdown;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.TipoEstudo;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.ws.eventos.AdmobRemoverAnuncioRodapeEvent;
import com.velreno.aprovado.service.ws.eventos.MateriaConteudoAtualizarDadosListener;
import com.velreno.aprovado.service.ws.eventos.MateriaConteudoDropdownListener;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements DialogInterface.OnClickListener so dialog button presses reach onClick below, which
 * turns them into onActivityResult calls keyed by dialogAtiva.
 */
public class AtividadeEditar extends ActivityBase implements DialogInterface.OnClickListener {

    // atributos
    private Atividade atividade;
    /**
     * Persists the activity: Novo for new records, Atualizar for existing ones, Excluir for
     * deletion by id.
     */
    private AtividadeBus busAtividade;
    /**
     * Working copy of the start date and time; the pickers read their initial values from it,
     * picker results write back into it, and salvarAtividade copies it into atividade.
     */
    private Calendar dataInicio;
    private Button btnDataInicio;
    private Button btnHoraInicio;
    private Button btnDuracao;
    private EditText etAnotacoes;
    private AutoCompleteTextView acMateria;
    private AutoCompleteTextView acConteudo;
    private Spinner spTipoEstudo;
    private ImageView imgBlockTipoEstudo;
    private EditText txtExercicioQuantidade;
    private EditText txtExercicioAcerto;
    private View vwPacPremiumRegExercicio;
    private Button btnSalvar;
    private TextView lknExcluir;
    /**
     * Subjects with their contents, loaded once in onCreate; selecionouMateria matches typed names
     * against this list.
     */
    private ArrayList<Materia> materias;
    private LinearLayout lnRodapeAnuncio;
    private ScrollView abaConteudo;

    /**
     * Spacer reserved for the ad area; onCreate hides it for PRO users.
     */
    private View espacamentoItemAnuncio;

    //edicao
    private TextView tvNovaMateria;
    /**
     * Shown when the typed content name matches none of the current subject's contents, meaning a
     * new content will be created.
     */
    private TextView tvNovoConteudo;

    //uso global
    private int dialogAtiva;

    /**
     * Builds the form, loads the activity to edit or a new one, wires every listener and locks the
     * exercise fields when the user lacks the exercise product.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atividade_cadasteditar);

        //personalizado
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);

        aplicarMargemEdge(findViewById(R.id.raizPagina));

        // vincula bus
        this.busAtividade = new AtividadeBus(this);

		// recupera parametros
        Intent i = getIntent();
        // Minus one means no picker is open; the picker buttons set 1, 2 or 3, matching the cases
        // in onActivityResult.
        this.dialogAtiva = -1;

		// atividade a ser alterada
        this.atividade = (Atividade) i.getSerializableExtra("AtividadeSelecionadaAprovadoAplicacao");

		// vincula objetos da view
            this.abaConteudo = (ScrollView) findViewById(R.id.abaConteudo);
            this.btnDataInicio = (Button) findViewById(R.id.btnDataInicio);
            this.btnHoraInicio = (Button) findViewById(R.id.btnHoraInicio);
            this.btnDuracao = (Button) findViewById(R.id.btnDuracao);
            this.etAnotacoes = (EditText) findViewById(R.id.etAnotacoes);
            this.acMateria = (AutoCompleteTextView) findViewById(R.id.acMateria);
            this.acConteudo = (AutoCompleteTextView) findViewById(R.id.acConteudo);

		//	edicao
            this.tvNovaMateria = (TextView) findViewById(R.id.tvNovaMateria);
            this.tvNovoConteudo = (TextView) findViewById(R.id.tvNovoConteudo);

        this.txtExercicioAcerto = (EditText) findViewById(R.id.txtExercicioAcerto);
        this.txtExercicioQuantidade = (EditText) findViewById(R.id.txtExercicioQuantidade);
        this.spTipoEstudo = (Spinner) findViewById(R.id.spTipoEstudo);
        this.imgBlockTipoEstudo = (ImageView) findViewById(R.id.imgBlockTipoEstudo);
        this.vwPacPremiumRegExercicio = (View) findViewById(R.id.vwPacPremiumRegExercicio);
            this.btnSalvar = (Button) findViewById(R.id.btnSalvar);
            this.lknExcluir = (TextView) findViewById(R.id.lknExcluir);

        this.espacamentoItemAnuncio = findViewById(R.id.espacamentoItemAnuncio);
        this.lnRodapeAnuncio = (LinearLayout) findViewById(R.id.lnRodapeAnuncio);

		// usuario
		Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();

        // remove stateListAnimator
        try{
            // Dropping the state list animator removes the buttons' default press elevation
            // effect; any exception is swallowed so the screen still opens.
            this.btnDataInicio.setStateListAnimator(null);
            this.btnHoraInicio.setStateListAnimator(null);
            this.btnDuracao.setStateListAnimator(null);
        }catch (Exception e){}

        // data inicio
        this.dataInicio = Calendar.getInstance();

		// recupera materias
        this.materias = UtilsMateriaConteudoSpinner.getInstance().CarregarObjetoMaterias(this);

		// caso seja uma atividade a ser criada
        if (this.atividade == null) {

			// nova atividade
            this.atividade = new Atividade();

			// titulo
            getSupportActionBar().setTitle(getString(R.string.atividade_editar_atividade));

        } else {

			// conteudos da materia
            if (this.atividade.getMateria() != null && this.atividade.getMateria().getId() > 0) {
                // Finds the cached subject with the same id so its content list can back the
                // content dropdown for the edited activity.
                for (int j = 0; j < materias.size(); j++) {
                    if (this.atividade.getMateria().getId() == materias.get(j).getId()) {
						// conteudos
                        ArrayList<Conteudo> conteudos = materias.get(j).getConteudos();

						// repassa
                        ArrayList<Conteudo> novosconteudos = new ArrayList<Conteudo>();
                        // Copying into a new list means contents added for this activity do not
                        // change the list held in materias.
                        novosconteudos.addAll(conteudos);
                        this.atividade.getMateria().setConteudos(novosconteudos);
                        break;
                    }
                }

            }

			// data inicio
            this.dataInicio.setTime(atividade.getDataHoraInicio());

			// anotacoes
            this.etAnotacoes.setText(atividade.getAnotacoes());

			// titulo
            getSupportActionBar().setTitle(getString(R.string.atividade_editar_atividade));

            // Exercise counts are shown as strings; salvarAtividade parses them back when saving.
            this.txtExercicioQuantidade.setText(atividade.getExercicioQuantidadeString());
            this.txtExercicioAcerto.setText(atividade.getExercicioAcertoString());

        }

		// btnDataInicio
		this.btnDataInicio.setText(DateFormat.format(AprovadoConfiguracao.getInstance().FORMATO_DATA, this.dataInicio));
		// Opens the date picker seeded with the current dataInicio; the chosen date is applied in
		// case 1 of onActivityResult.
		this.btnDataInicio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

                // Commits any typed subject or content name into atividade before the dialog takes
                // focus.
                VerificarCadastroMateriaNova();

				// cria dialog
				DialogFragment newFragment = new DatePickerFragment();

				// parametros
				Bundle args = new Bundle();
				// Calendar.MONTH is zero based, so January is sent as 0.
				args.putInt("YearDatePickerFragment", dataInicio.get(Calendar.YEAR));
				args.putInt("MonthDatePickerFragment", dataInicio.get(Calendar.MONTH));
				args.putInt("DayOfMonthDatePickerFragment", dataInicio.get(Calendar.DAY_OF_MONTH));
				newFragment.setArguments(args);

				// exibe
				dialogAtiva = 1;
				// Set before showing so onClick knows which result the dialog produced.
				newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});

		// btnHoraInicio
        btnHoraInicio.setText(UtilitarioAplicacao.converterHoraMinuto(dataInicio, this));
        // Opens the time picker; case 2 of onActivityResult keeps the day and replaces only hour
        // and minute.
        btnHoraInicio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

                VerificarCadastroMateriaNova();

				// cria dialog
				DialogFragment newFragment = new TimePickerFragment();

				// parametros
				Bundle args = new Bundle();
				// HOUR_OF_DAY gives the 24 hour value, 0 to 23.
				args.putInt("TimePickerFragmentHourOfDay", dataInicio.get(Calendar.HOUR_OF_DAY));
				args.putInt("TimePickerFragmentMinute", dataInicio.get(Calendar.MINUTE));
				newFragment.setArguments(args);
				newFragment.setCancelable(true);

				// exibe
				dialogAtiva = 2;
				newFragment.show(getSupportFragmentManager(), "timePicker");
			}
		});

		// duracao
        btnDuracao.setText(atividade.getDuracao().toStringHMS());
        // Opens the duration picker seeded with the activity's current hours, minutes and seconds;
        // case 3 of onActivityResult stores the result.
        btnDuracao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

                VerificarCadastroMateriaNova();

				// cria dialog
				DialogFragment newFragment = new DuracaoPickerFragment();

				// parametros
				Bundle args = new Bundle();
				// Seeds come from atividade's duration, not from dataInicio, since duration is
				// kept only on the activity.
				args.putInt("DuracaoHoraSelecionadaDuracaoPickerFragment", atividade.getDuracao().getHora());
				args.putInt("DuracaoMinutoSelecionadaDuracaoPickerFragment", atividade.getDuracao().getMinuto());
				args.putInt("DuracaoSegundoSelecionadaDuracaoPickerFragment", atividade.getDuracao().getSegundo());
				newFragment.setArguments(args);
				newFragment.setCancelable(true);

				// exibe
				dialogAtiva = 3;
				newFragment.show(getSupportFragmentManager(), "duracaoPicker");
			}
		});

        // auto complete
        boolean carregouConteudos = atividade.getMateria() != null && (atividade.getMateria().getId() > 0 || atividade.getMateria().getNome().length() > 0);
        // carregouConteudos is true when the activity already has a subject with an id above zero
        // or a non-empty name, and is passed so the helper knows a subject is already chosen.
        UtilsMateriaConteudoAutoComplete.getInstance().CarregarMaterias(materias, this.acMateria, atividade.getMateria(), this, this.selecionouMateria, carregouConteudos, this.atualizarDadosDropdownConteudo);
        // When a suggestion is picked, the activity's content is set to the matching existing
        // content of the current subject, or to a new Content built from the picked name.
        this.acConteudo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {

                // Names on both sides go through formatarStringSemAcentosLowerCase before
                // comparison, so the match does not depend on how the item's name is written.
                ItemFilterDropdown objItemConteudo = (ItemFilterDropdown) adapter.getItemAtPosition(pos);
                String nomeConteudo = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(objItemConteudo.getNome());
                ArrayList<Conteudo> conteudos = atividade.getMateria().getConteudos();

                // Stays false when no existing content matches, which leads to creating a new
                // Conteudo below.
                boolean encontrouConteudos = false;
                for(int j=0; j<conteudos.size(); j++)
                {
                    String nome = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(conteudos.get(j).getNome());
                    if( nome.equals(nomeConteudo) ) {
                        atividade.setConteudo(conteudos.get(j));
                        encontrouConteudos = true;
                        break;
                    }
                }

                // An existing content was assigned, so no new one is built.
                if(encontrouConteudos) {
                    return ;
                }

                // Unmatched names become a new Conteudo holding only the name.
                final Conteudo objConteudo = new Conteudo(objItemConteudo.getNome());
                atividade.setConteudo(objConteudo);
            }
        });
        // The content dropdown is loaded only when a subject is present, since CarregarConteudos
        // reads the subject's content list.
        if(carregouConteudos)
            CarregarConteudos();

		// tipo de estudo
        CarregarTipoEstudos();

        // verifica acesso produto
        if(usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_ANDROID, AprovadoConfiguracao.PRODUTO_REGISTRO_EXERCICIOS_IOS)) {
            // User owns the exercise product: counts and study type are editable and the lock
            // overlay and icon are hidden.
            this.txtExercicioAcerto.setEnabled(true);
            this.txtExercicioQuantidade.setEnabled(true);
            this.spTipoEstudo.setEnabled(true);
            this.vwPacPremiumRegExercicio.setVisibility(View.GONE);
            this.imgBlockTipoEstudo.setVisibility(View.GONE);
        }
        else{
            // Without the product the fields stay disabled, a lock icon is drawn at their left
            // side, and the overlay view takes taps to explain the restriction.
            this.txtExercicioAcerto.setEnabled(false);
            this.txtExercicioQuantidade.setEnabled(false);
            this.spTipoEstudo.setEnabled(false);
            this.vwPacPremiumRegExercicio.setVisibility(View.VISIBLE);
            this.imgBlockTipoEstudo.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_bloqueio);
            this.txtExercicioAcerto.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            this.txtExercicioQuantidade.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            // Tapping the locked area shows a message offering more details about the package that
            // includes exercises.
            this.vwPacPremiumRegExercicio.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                    VerificarCadastroMateriaNova();

                    // mensagem
                    String mensagem = getString(R.string.mensagem_loja_disponivel_no_pacote_de);
                    // Fills the {0} placeholder with the exercise study type name in quotes.
                    mensagem = mensagem.replace("{0}", "\"" + getString(R.string.tipo_estudo_exercicio) + "\"");

                    UtilitarioAplicacao.getInstance().publicarMensagemSaibaMais(mensagem, AtividadeEditar.this, new MensagemListener() {
                        @Override
                        public void confirmouMensagem() {

                            // On confirmation this screen closes first, then the menu item for the
                            // matching store entry is selected on a delay.
                            finish();

                            Handler handlerNavigation = new Handler();
                            // Waits 500 ms before navigating; if selecting the menu item throws,
                            // one more attempt is made 500 ms later.
                            handlerNavigation.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_ajuda), R.id.nav_loja_regexerc_tipoest, AtividadeEditar.this);
                                    } catch (Exception ex) {

                                        // aguarda um tempo e tenta novamente
                                        handlerNavigation.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A failure on the second attempt is ignored and no
                                                // further retries follow.
                                                try {
                                                    MenuAplicacao.getInstance().selecionarItemMenu(getString(R.string.menu_item_ajuda), R.id.nav_loja_regexerc_tipoest, AtividadeEditar.this);
                                                } catch (Exception ex) {

                                                }
                                            }
                                        }, 500);

                                    }
                                }
                            }, 500);

                        }

                        @Override
                        public void cancelouMensagem() {

                        }

                        @Override
                        public void negouMensagem() {

                        }
                    });
                }
            });
        }

        // salvar atividade
        this.btnSalvar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Save runs the exercise and year checks before anything is written.
                salvarAtividade();
            }
        });

        // lknExcluir
        this.lknExcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Commits typed names before the confirmation appears.
                VerificarCadastroMateriaNova();

                AlertDialog.Builder builder = new AlertDialog.Builder(AtividadeEditar.this, R.style.DialogMaterialTheme);
                builder.setMessage(getResources().getString(R.string.mensagem_atividade_confirmacao_excluir))
                        .setPositiveButton(R.string.botao_excluir, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // exclui na base local
                                busAtividade.Excluir(atividade.getId());

                                finish();
                            }
                        }).setNegativeButton(R.string.botao_cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                // cria alerta
                AlertDialog alert = builder.create();

                // exibe alerta
                alert.show();

            }
        });

        // Delete is offered only for activities already stored, meaning id above zero.
        lknExcluir.setVisibility( (atividade.getId() > 0) ? View.VISIBLE : View.GONE );

        // verifica se usuario possui anuncios
        espacamentoItemAnuncio.setVisibility( (AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() ) ? View.GONE : View.VISIBLE);
    }

    /**
     * Validates the form, copies it into atividade and asks for confirmation when the year looks
     * out of range; writing happens only in salvarAtividadeContinuacao.
     */
    public void salvarAtividade()
    {
        // ajusta campos
        VerificarCadastroMateriaNova();

        // usuario
        Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();

        // ajustes da atividade
        this.atividade.setCompartilharFacebook(false);
        // Notes and start time are copied from the form each time, so edits made after the pickers
        // are included.
        this.atividade.setAnotacoes(etAnotacoes.getText().toString());
        this.atividade.setDataHoraInicio(new DataCalendario(this.dataInicio));
        Integer valor;

        // Empty text saves null; text Integer.valueOf cannot parse also saves null. For example
        // "12" saves 12, while "" or "abc" save null.
        if(this.txtExercicioQuantidade.getText().toString().length() > 0) {
            try {
                valor = Integer.valueOf(this.txtExercicioQuantidade.getText().toString());
                this.atividade.setExercicioQuantidade(valor);
            }catch(Exception ex){
                this.atividade.setExercicioQuantidade(null);
            }
        }
        else{
            this.atividade.setExercicioQuantidade(null);
        }

        // Correct answers may not exceed the exercise count, with an empty count treated as 0.
        // With count 10 and correct 12 an error is shown and nothing is saved; with an empty
        // count, correct 0 passes and 3 fails.
        if(this.txtExercicioAcerto.getText().toString().length() > 0) {
            try {
                valor = Integer.valueOf(this.txtExercicioAcerto.getText().toString());
                final int quantidade = this.atividade.getExercicioQuantidade() != null ? this.atividade.getExercicioQuantidade() : 0;
                if (valor > quantidade) {
                    this.txtExercicioAcerto.setError(getString(R.string.mensagem_registro_exercicio_acerto_maior_quantidade));
                    this.txtExercicioAcerto.requestFocus();
                    // Stops the save so the user can correct the field shown with the error.
                    return;
                }
                this.atividade.setExercicioAcerto(valor);
            }catch(Exception ex){
                // Correct answers that cannot be parsed are saved as null, the same as empty
                // input.
                this.atividade.setExercicioAcerto(null);
            }
        }else{
            this.atividade.setExercicioAcerto(null);
        }

        // ano da atividade
        Calendar dataSelecionadaAno = Calendar.getInstance();
        dataSelecionadaAno.setTime(this.atividade.getDataHoraInicio());
        if(dataSelecionadaAno != null)
        {

            // Only ANO_ATUAL and the year before pass silently; with ANO_ATUAL equal to A, a date
            // in year A+1 or A-2 triggers the question.
            final int anoAtual = AprovadoConfiguracao.getInstance().ANO_ATUAL;
            int anoData = dataSelecionadaAno.get(Calendar.YEAR);
            if(anoData > anoAtual || anoData < anoAtual - 1){

                // The message's {0} placeholder receives the activity's year.
                String mensagem = getString(R.string.atividade_msg_atividade_ano_futuro).replace("{0}", String.valueOf(anoData));

                // Confirming saves anyway; cancelling or choosing to change leaves the screen open
                // so the date can be edited.
                UtilitarioAplicacao.getInstance().publicarMensagemComPergunta(mensagem, AtividadeEditar.this, new MensagemListener() {
                    @Override
                    public void confirmouMensagem() {
                        salvarAtividadeContinuacao();
                    }

                    @Override
                    public void cancelouMensagem() {
                    }

                    @Override
                    public void negouMensagem() {
                    }
                }, getString(R.string.botao_salvar), getString(R.string.botao_alterar));

                // Without this return the save would proceed before the user answered the
                // question.
                return;
            }
        }

        // Reached when the year is within range.
        salvarAtividadeContinuacao();
    }

    /**
     * Inserts or updates the activity, shows any validation message returned by the bus, and, when
     * the study cycle has no remaining items, offers to conclude it before closing.
     */
    public void salvarAtividadeContinuacao(){

        // usuario
        Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();

        // string de validacao
        String valida = "";

        // An id above zero means the record exists and is updated; otherwise a new record is
        // created.
        if (this.atividade.getId() > 0) {

			// atualiza na base local
            valida = busAtividade.Atualizar(this.atividade);
        } else {

			// cria nova na base local
            valida = busAtividade.Novo(this.atividade);
        }

		// valida execucao
        if (valida.length() > 0) {

			// exibe mensagem
            UtilitarioAplicacao.getInstance().publicarMensagem(valida, this);

            // A non-empty string from the bus is a message for the user; the screen stays open and
            // the cycle check is skipped.
            return;
        }

        // verifica se usuario possui acesso ao ciclo de estudos
        if( usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_PLANEJAMENTO_CICLO_ESTUDOS) ) {

            // bus atividades
            final CicloEstudosBus busCicloEstudos = new CicloEstudosBus(AtividadeEditar.this);
            // The cycle check runs only for users with the cycle planning product and a cycle that
            // has at least one subject.
            final CicloEstudos cicloEstudos = busCicloEstudos.Obter();
            if ( cicloEstudos != null && cicloEstudos.getMaterias() != null && cicloEstudos.getMaterias().size() > 0) {

                // acompanhamento
                final AcompanhamentoPlanejamento acompPlan = busCicloEstudos.ObterAcompanhamento(cicloEstudos);
                // Tracking data drives the check; obterApenasItensRestantes yields the items still
                // pending.
                if (acompPlan != null) {

                    // itens restantes
                    final ArrayList<AcompanhamentoPlanejamentoItem> itensRestantes = acompPlan.obterApenasItensRestantes();
                    // Null or empty pending items mean the cycle looks complete, so the user is
                    // asked whether to conclude it.
                    if (itensRestantes == null || itensRestantes.size() == 0){

                        // alerta
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMaterialTheme);
                        builder.setMessage(getResources().getString(R.string.mensagem_cicloestudos_confirmacao_concluir))
                                .setPositiveButton(R.string.botao_sim, new DialogInterface.OnClickListener() {
                                    // Yes concludes the cycle and then closes the screen.
                                    public void onClick(DialogInterface dialog, int which) {

                                        // concluir ciclo
                                        busCicloEstudos.ConcluirCiclo(cicloEstudos);

                                        // finaliza atividade
                                        finish();
                                    }
                                })
                                .setNegativeButton(R.string.botao_nao, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // No also closes the screen, leaving the cycle as it is.
                                        finish();
                                    }
                                });

                        // cria alerta
                        AlertDialog alert = builder.create();

                        // exibe alerta
                        alert.show();

                        // Returning here keeps the screen open until the user answers.
                        return;
                    }
                }
            }
        }

        // finaliza
        finish();
    }

    /**
     * Sends the current subject and content text through their listeners with
     * limparCamposDependentes false, so a chosen content is not cleared; subject runs first
     * because the content listener reads the subject's content list.
     */
    private void VerificarCadastroMateriaNova(){

        // A null text becomes an empty string, which the listener treats as no subject.
        String materia = (this.acMateria.getText() != null) ? this.acMateria.getText().toString() : "";
        // Handles an empty name, a name matching a known subject and a new name, updating
        // atividade accordingly.
        this.selecionouMateria.selecionouItem(materia, false);

        // Read after the subject step, so it is matched against the subject just applied.
        String conteudo = (this.acConteudo.getText() != null) ? this.acConteudo.getText().toString() : "";
        // Handles an empty name, a match in the subject's contents and a new content name.
        this.selecionouConteudo.selecionouItem(conteudo, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Para o botão "Home" não abrir/fechar o menu, mas sim fechar a tela
        // e voltando para a tela pai.
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reloads footer ads for non-PRO users who accepted consent, then shows or hides the footer
     * and adjusts the content's bottom margin.
     */
    @Override
    public void onResume() {
        super.onResume();

        // verifica se usuario tem acesso ao anuncio
        if(!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()){

            // consentimento aceito
            if(AnuncioAplicacao.getInstance().gdprConsentimentoAceito) {
                // The fullscreen banner is loaded only when none is loaded yet.
                AnuncioAplicacao.getInstance().recarregarExibirBannerRodape(true);

                if (AnuncioAplicacao.getInstance().bannerFullscreen == null) {

                    // carrega banner fullscreen
                    AnuncioAplicacao.getInstance().carregarBannerFullscreen(getBaseContext());
                }
            }
        }

        // adiciona o anuncio
        if(this.lnRodapeAnuncio != null)
        {
            // params
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.abaConteudo.getLayoutParams();

            // Non-PRO users get the banner in the footer plus a bottom margin on the scroll area
            // equal to the espacamentoTelaComAnuncio dimension, so the form is not hidden under
            // it.
            if(!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()){

                AnuncioAplicacao.getInstance().adicionarAnuncioRodape(this.lnRodapeAnuncio);
                // params
                this.lnRodapeAnuncio.setVisibility(View.VISIBLE);
                params.bottomMargin = (int) getResources().getDimension(R.dimen.espacamentoTelaComAnuncio);
                this.abaConteudo.setLayoutParams(params);

            }else{
                // PRO users get no footer and no margin.
                this.lnRodapeAnuncio.setVisibility(View.GONE);
                params.bottomMargin = 0;
                this.abaConteudo.setLayoutParams(params);
            }
        }
    }

    /**
     * Fills the content autocomplete from the current subject's contents; atividade must already
     * hold a subject, since its content list is read directly.
     */
    public void CarregarConteudos(){
        ArrayList<Conteudo> conteudos = this.atividade.getMateria().getConteudos();
        // True when the activity has a content with an id above zero or a non-empty name, telling
        // the helper a content is already chosen.
        boolean carregouConteudos = atividade.getConteudo() != null && (atividade.getConteudo().getId() > 0 || atividade.getConteudo().getNome().length() > 0);
        UtilsMateriaConteudoAutoComplete.getInstance().CarregarConteudos(conteudos, this.acConteudo, atividade.getConteudo(), this, this.selecionouConteudo, carregouConteudos, this.atualizarDadosDropdownConteudo);
    }

    /**
     * Fills the study type spinner, stores the chosen key on atividade, and preselects the saved
     * key.
     */
    public void CarregarTipoEstudos(){

        // carrega de configuracoes tipo de estudos
        List<TipoEstudo> estudos = AprovadoConfiguracao.getInstance().getTipoEstudos();
        // Study types are loaded into the configuration only when not present yet, then read
        // again.
        if(estudos == null){
            AprovadoConfiguracao.getInstance().carregarTipoEstudos(this);
            estudos = AprovadoConfiguracao.getInstance().getTipoEstudos();
        }

        // spinner
        ArrayAdapter<TipoEstudo> adapterSpinner = new ArrayAdapter<TipoEstudo>(this, android.R.layout.simple_spinner_item, estudos);
        // The dropdown uses the platform's standard spinner item layouts.
        adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spTipoEstudo.setAdapter(adapterSpinner);

        // Every selection writes the type's key to atividade; a null item is replaced by a blank
        // TipoEstudo so its key is stored instead.
        this.spTipoEstudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

                TipoEstudo tipoEstudo = (TipoEstudo) adapterView.getItemAtPosition(pos);
                if(tipoEstudo == null)
                    tipoEstudo = new TipoEstudo();

                atividade.setTipoEstudo(tipoEstudo.getChave());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // verifica se encontrou o tipo de estudo
        if(atividade.getTipoEstudo() != null){
            // Looks for the entry whose key equals the saved one and selects its position; entries
            // with null keys are skipped, and no match leaves the default selection.
            for(int i=0; i<estudos.size(); i++)
            {
                TipoEstudo estudo = estudos.get(i);
                if(estudo != null && estudo.getChave() != null && estudo.getChave().equals(atividade.getTipoEstudo())){
                    this.spTipoEstudo.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Applies picker results by code: 1 date, 2 time, 3 duration; each updates the button text and
     * atividade.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Keeps the hour and minute already in dataInicio and takes the day from the picked
            // date; a start of 14:30 moved to another day stays at 14:30 on that day.
            case 1: // data inicio

                if (resultCode == RESULT_OK) {
                    Date dataSelecionada = (Date) data.getSerializableExtra("YearDataDatePickerFragment");
                    // Hours and minutes are copied onto the picked Date before it replaces
                    // dataInicio.
                    dataSelecionada.setHours(dataInicio.get(Calendar.HOUR_OF_DAY));
                    dataSelecionada.setMinutes(dataInicio.get(Calendar.MINUTE));
                    dataInicio.setTime(dataSelecionada);
                    btnDataInicio.setText(DateFormat.format(AprovadoConfiguracao.getInstance().FORMATO_DATA, dataInicio));
                    atividade.setDataHoraInicio(new DataCalendario(dataSelecionada));
                }

                break;
            // Keeps the day and replaces only hour and minute; seconds are left as they were.
            case 2: // hora inicio

                if (resultCode == RESULT_OK) {
                    Date time = (Date) data.getSerializableExtra("TimetoDateTimePickerFragment");
                    // Calendar.getTime returns a new Date, so the change takes effect only through
                    // setTime below.
                    Date d = dataInicio.getTime();
                    d.setHours(time.getHours());
                    d.setMinutes(time.getMinutes());
                    dataInicio.setTime(d);
                    btnHoraInicio.setText(UtilitarioAplicacao.converterHoraMinuto(dataInicio, this));
                    atividade.setDataHoraInicio(new DataCalendario(d));
                }

                break;
            // Stores the picked Duration on atividade and shows it formatted as hours, minutes and
            // seconds.
            case 3: // popup duracao

                if (resultCode == RESULT_OK) {
                    // duracao
                    Duracao duracao = (Duracao) data.getSerializableExtra("DuracaoSelecionadaDuracaoPickerFragment");
					atividade.setDuracao(duracao);
					btnDuracao.setText(duracao.toStringHMS());
				}

            default:
                break;
        }

    }

    /**
     * Translates dialog buttons into onActivityResult calls for the open picker: the positive
     * button counts as OK, value 0 as canceled, and other values do nothing besides resetting.
     */
    @Override
    public void onClick(DialogInterface dialog, int clicked) {
        switch (clicked) {
            case DialogInterface.BUTTON_POSITIVE:
                // The screen's own launch Intent is passed as the result data, so the picked
                // values are read from that Intent's extras under the keys used in
                // onActivityResult.
                onActivityResult(dialogAtiva, RESULT_OK, getIntent());
                break;
            case 0:
                onActivityResult(dialogAtiva, RESULT_CANCELED, getIntent());
                break;
        }

        // Reset so a later button press is not applied to a picker that has already closed.
        dialogAtiva = -1;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Detaches the footer banner whenever the screen is no longer visible.
     */
    @Override
    public void onStop(){
        super.onStop();

        // remove anuncios
        removerAnuncio(null);
    }

    /**
     * Closes the screen before the default back handling runs.
     */
    @Override
    public void onBackPressed(){
        finish();

        super.onBackPressed();
    }

    /**
     * Syncs the typed subject name with atividade: an empty name clears subject and content, a
     * known name selects that subject, and an unknown name creates a new unsaved subject.
     */
    MateriaConteudoDropdownListener selecionouMateria = new MateriaConteudoDropdownListener() {
        @Override
        public void selecionouItem(String itemNome, boolean limparCamposDependentes) {
            // trata nome
            String nomeMateria = (itemNome != null) ? itemNome : "";
            // The typed name and each subject's name go through formatarStringSemAcentosLowerCase,
            // so the comparison uses the converted forms.
            String materiaLower = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(nomeMateria);

            // valida
            if(materiaLower.length() == 0){

                // apenas oculta o label nova materia
                if(tvNovaMateria != null)
                    tvNovaMateria.setVisibility(View.INVISIBLE);

                // limpa campos dependentes
                atividade.setMateria(new Materia());
                atividade.setConteudo(new Conteudo());
                CarregarConteudos();
                return;
            }

            // procura item
            boolean carregouMateria = false;
            // Searches the loaded subjects for one whose converted name equals the typed one.
            for(int j=0; j<materias.size(); j++) {

                String valorLower = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(materias.get(j).getNome());
                // On a match the label for a new subject is hidden whether or not atividade
                // changes.
                if (valorLower.equals(materiaLower)) {

                    // indica
                    carregouMateria = true;

                    // valida se eh uma selecao ou um preenchimento automatico
                    if (atividade.getMateria() == null || atividade.getMateria().getId() == materias.get(j).getId())
                        break;

                    // Switching subjects applies the cached subject; its content is cleared only
                    // when the caller asks, and VerificarCadastroMateriaNova never asks.
                    atividade.setMateria(materias.get(j));

                    // limpa campos dependentes
                    if(limparCamposDependentes)
                        atividade.setConteudo(new Conteudo());

                    // sobrecarga de nome no auto complete
                    acMateria.setText(atividade.getMateria().getNome(), false);

                    // carrega conteudos
                    CarregarConteudos();

                    // Only the first matching subject is used.
                    break;
                }
            }

            // valida
            if(carregouMateria){

                // apenas oculta o label nova materia
                if(tvNovaMateria != null)
                    tvNovaMateria.setVisibility(View.INVISIBLE);

                // A known subject needs no new record.
                return;
            }

            // valida se houve edicao do nome da materia ou esta cadastrando apenas um conteudo
            if(atividade.getMateria() != null && atividade.getMateria() != null &&
                    atividade.getMateria().getNome().equals(nomeMateria))
                return;

            // materia
            final Materia materia = new Materia(0L, nomeMateria, UtilitarioAplicacao.gerarNovaCor(), 0L);
            // The new subject starts with an empty content list, id 0 and a color from
            // gerarNovaCor, and is flagged not excluded and not synchronized.
            materia.setConteudos(new ArrayList<>());
            materia.setExcluido(false);
            materia.setSincronizado(false);
            // Replaces the activity's subject; contents are reloaded so the dropdown shows the new
            // subject's empty list.
            atividade.setMateria(materia);

            // monstra o label nova materia
            if(tvNovaMateria != null)
                tvNovaMateria.setVisibility(View.VISIBLE);

            // carrega conteudos
            CarregarConteudos();
        }
    };

    /**
     * Passed to the autocomplete helpers as their refresh callback; it re-runs the name commit so
     * atividade follows the text boxes.
     */
    MateriaConteudoAtualizarDadosListener atualizarDadosDropdownConteudo = new MateriaConteudoAtualizarDadosListener() {
        @Override
        public void atualizar() {

            // verifica se possui alteracao de nome em algum campo
            VerificarCadastroMateriaNova();
        }
    };

    /**
     * Syncs the typed content name with atividade within the current subject: empty clears it, a
     * match selects the existing content, and anything else creates a new one.
     */
    MateriaConteudoDropdownListener selecionouConteudo = new MateriaConteudoDropdownListener() {
        @Override
        public void selecionouItem(String itemNome, boolean limparCamposDependentes) {

            // conteudos
            final ArrayList<Conteudo> conteudos = atividade.getMateria().getConteudos();

            // trata nome
            String nomeConteudo = (itemNome != null) ? itemNome : "";
            // Compared in the same converted form as the dropdown click handler uses.
            String conteudoLower = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(nomeConteudo);

            // valida
            if(conteudoLower.length() == 0){
                // Empty text hides the new content label and resets the activity's content to a
                // blank Conteudo.
                if(tvNovoConteudo != null)
                    tvNovoConteudo.setVisibility(View.INVISIBLE);
                atividade.setConteudo(new Conteudo());
                return;
            }

            // valida se possui conteudos
            boolean carregouConteudo = false;
            // A subject with a null content list skips the search and goes straight to creating a
            // new content.
            if(conteudos != null) {

                // procura conteudo
                for (int j = 0; j < conteudos.size(); j++) {

                    // Both names are converted before comparing.
                    String nome = UtilitarioAplicacao.formatarStringSemAcentosLowerCase(conteudos.get(j).getNome());
                    if (nome.equals(conteudoLower)) {

                        // carrega conteudo
                        if (atividade.getConteudo() != null && atividade.getConteudo().getId() != conteudos.get(j).getId()) {
                            // The activity's content is replaced only when it is non-null and
                            // holds a different id; the box text is then rewritten with the stored
                            // name.
                            atividade.setConteudo(conteudos.get(j));

                            // sobrecarga de nome no auto complete
                            acConteudo.setText(atividade.getConteudo().getNome(), false);
                        }

                        // indica carregamento do conteudo
                        carregouConteudo = true;
                        // The first matching content ends the search.
                        break;
                    }
                }
            }

            // valida
            if(carregouConteudo){

                // apenas oculta o label novo conteudo
                if(tvNovoConteudo != null)
                    tvNovoConteudo.setVisibility(View.INVISIBLE);

                // An existing content needs no new record.
                return;
            }

            // monstra o label novo conteudo
            final Conteudo conteudo = new Conteudo(nomeConteudo);
            // The new content carries only the typed name and is flagged not excluded and not
            // synchronized; the label shows it is new.
            conteudo.setExcluido(false);
            conteudo.setSincronizado(false);
            atividade.setConteudo(conteudo);
            if(tvNovoConteudo != null)
                tvNovoConteudo.setVisibility(View.VISIBLE);
        }
    };

    /**
     * On logout, delivered on the main thread, closes this screen and opens the logged-out screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent event) {

        finish();

        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(this);
    }

    /**
     * Also called directly from onStop with null; the event value is never read, so null is
     * accepted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removerAnuncio( AdmobRemoverAnuncioRodapeEvent event ){

        // indica
        if(lnRodapeAnuncio != null)
            lnRodapeAnuncio.removeView( AnuncioAplicacao.getInstance().getBannerRodape() );

        // Logs under the Admob tag each time the banner is detached.
        Log.i("Admob", "removeu anuncios event - AtividadeEditar");
    }
}
