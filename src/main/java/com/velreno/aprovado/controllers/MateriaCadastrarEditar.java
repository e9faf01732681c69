/*
 * Drives the screen for creating or editing a subject (Materia): its name, its colour and its list
 * of contents. The colour is held in three RGB seek bars; preset swatches and taps on the preview
 * set them, and alterarCor paints the result as a circle on a SurfaceView. Contents are edited
 * through a dialog fragment whose outcome comes back through onActivityResult, where
 * conteudoSelecionadoPosicao tells an edit (index 0 or more) from an addition (-1). Saving checks
 * the name, stores the colour as #RRGGBB, inserts or updates through MateriaBus and updates the
 * active Atividade to match; the screen also deletes the subject, its history or its revisions,
 * and manages a footer ad banner.
 */
package com.velreno.aprovado.controllers;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AnuncioAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.adapter.ConteudoItemRecyclerViewAdapter;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoAutoComplete;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.business.RevisaoBus;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.service.ws.eventos.AdmobRemoverAnuncioRodapeEvent;
import com.velreno.aprovado.service.ws.eventos.MateriaConteudoAtualizarDadosListener;
import com.velreno.aprovado.service.ws.eventos.MateriaConteudoDropdownListener;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the surface, seek-bar and dialog-button callbacks itself, so the colour preview and
 * the dialog routing in onClick all work on this instance's fields.
 */
public class MateriaCadastrarEditar extends ActivityBase implements SurfaceHolder.Callback,
        SeekBar.OnSeekBarChangeListener, DialogInterface.OnClickListener {
    /**
     * Request code handed to onActivityResult for the content dialog; copied into dialogAtiva when
     * that dialog opens.
     */
    public static final int DIALOG_CONTEUDO = 1;
    /**
     * Which dialog is open; onClick(DialogInterface, int) passes it on as the request code, so it
     * must be set before a dialog can report back.
     */
    private int dialogAtiva;
    /**
     * One Paint shared by every alterarCor call; its colour is reset twice per draw, first for the
     * background and then for the circle.
     */
    private Paint paint;
    private TextView tvCorVermelha;
    private TextView tvCorAzul;
    private TextView tvCorVerde;
    private TextView tvCorAmarela;
    private TextView tvCorRoxa;
    private TextView tvCorLaranja;
    private TextView tvCorCinza;
    private RelativeLayout abaConteudo;
    private AutoCompleteTextView acMateria;
    private Button btnSalvar;
    private TextView lknAdicionarConteudo;
    private RecyclerView listaConteudos;
    private TextView lblConteudosVazio;
    private TextView lknExluirMateria;
    private TextView lknExcluirHistorico;
    private RelativeLayout rlHistorico;
    private TextView lknExcluirRevisoes;
    private RelativeLayout rlRevisao;
    private LinearLayout lnRodapeAnuncio;
    private MateriaBus busMateria;
    /**
     * True when the caller asked for the saved subject back; in that case it is handed to
     * UtilitarioAplicacao before the screen finishes.
     */
    private Boolean retornarValor = false;
    private ConteudoItemRecyclerViewAdapter listaConteudosAdapter;
    /**
     * Index in materia's content list of the item being edited, or -1 when nothing is selected or
     * a new item is being added; onActivityResult uses it to choose between replacing and
     * appending.
     */
    private int conteudoSelecionadoPosicao;
    /**
     * The item at conteudoSelecionadoPosicao, or null; it is always reset together with that
     * index.
     */
    public Conteudo conteudoSelecionado;

    /**
     * The subject on screen; after onCreate it is never null, because a fresh Materia with id 0 is
     * created when none was passed in.
     */
    private Materia materia;

    private ArrayList<Materia> materias;
    private View espacamentoItemAnuncio;

    /**
     * Passed to the autocomplete loader; its body is empty, so picking a suggestion does no extra
     * work in this screen.
     */
    MateriaConteudoDropdownListener selecionouMateria = new MateriaConteudoDropdownListener() {
        @Override
        public void selecionouItem(String nome, boolean adicionar) {
        }
    };

    /**
     * Also passed to the autocomplete loader; its update callback does nothing here.
     */
    MateriaConteudoAtualizarDadosListener atualizarDadosDropdownConteudo = new MateriaConteudoAtualizarDadosListener() {
        @Override
        public void atualizar() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds views, resolves the subject from the launch intent, picks the starting colour and
        // then wires every listener; the surface callback is registered here, so the first paint
        // happens in surfaceCreated and not in this method.
        super.onCreate(savedInstanceState);
        this.paint = new Paint();

        setContentView(R.layout.materia_cadasteditar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0f);

        aplicarMargemEdge(findViewById(R.id.raizPagina));

        this.listaConteudos = findViewById(R.id.listaConteudos);

        this.conteudoSelecionadoPosicao = -1;

        this.abaConteudo = findViewById(R.id.abaConteudo);
        this.acMateria = findViewById(R.id.acMateria);

        this.surface = findViewById(R.id.svCor);
        SurfaceHolder holder = surface.getHolder();

        this.skAzul = findViewById(R.id.skAzul);
        this.skVerde = findViewById(R.id.skVerde);
        this.skVermelho = findViewById(R.id.skVermelho);

        this.skAzul.setOnSeekBarChangeListener(this);
        this.skVerde.setOnSeekBarChangeListener(this);
        this.skVermelho.setOnSeekBarChangeListener(this);

        tvCorVermelha = findViewById(R.id.tvCorVermelha);
        tvCorAzul = findViewById(R.id.tvCorAzul);
        tvCorVerde = findViewById(R.id.tvCorVerde);
        tvCorAmarela = findViewById(R.id.tvCorAmarela);
        tvCorRoxa = findViewById(R.id.tvCorRoxa);
        tvCorLaranja = findViewById(R.id.tvCorLaranja);
        tvCorCinza = findViewById(R.id.tvCorCinza);

        this.btnSalvar = findViewById(R.id.btnSalvar);
        this.lknAdicionarConteudo = findViewById(R.id.lknAdicionarConteudo);
        this.lknExluirMateria = findViewById(R.id.lknExcluirMateria);
        this.lknExcluirHistorico = findViewById(R.id.lknExcluirHistorico);
        this.rlHistorico = findViewById(R.id.rlHistorico);
        this.lknExcluirRevisoes = findViewById(R.id.lknExcluirRevisoes);
        this.rlRevisao = findViewById(R.id.rlRevisao);
        this.lblConteudosVazio = findViewById(R.id.lblConteudosVazio);
        this.lnRodapeAnuncio = findViewById(R.id.lnRodapeAnuncio);
        this.espacamentoItemAnuncio = findViewById(R.id.espacamentoItemAnuncio);

        this.busMateria = new MateriaBus(this);

        Intent intent = this.getIntent();
        // A missing extra gives null, which the check below replaces with an empty Materia.
        this.materia = (Materia) intent.getSerializableExtra("MateriaSelecionadaAprovadoAplicacao");

        // The flag stays false unless the extra is present, so a null is never unboxed.
        if (intent.getSerializableExtra("RetornarValorAprovadoAplicacao") != null)
            retornarValor = (Boolean) intent.getSerializableExtra("RetornarValorAprovadoAplicacao");

        if (this.materia == null)
            this.materia = new Materia();

        int cor = 0;


        // An id above zero marks a stored subject: its colour is restored and its name and edit
        // title are shown.
        if (this.materia.getId() > 0) {
            try {
                cor = Color.parseColor(this.materia.getCor());
            } catch (Exception ex) {
                // When the stored colour string cannot be parsed, a newly generated colour is
                // written to the subject and parsed instead.
                this.materia.setCor(UtilitarioAplicacao.gerarNovaCor());
                cor = Color.parseColor(this.materia.getCor());
            }

            getSupportActionBar().setTitle(getString(R.string.materia_editar_materia));
            this.acMateria.setText(this.materia.getNome(), false);
        } else {
            // A new subject starts with a random colour taken from the first 50 entries of
            // UtilitarioAplicacao.Cores.
            Random r = new Random();
            cor = Color.parseColor(UtilitarioAplicacao.Cores[r.nextInt(50)]);

            getSupportActionBar().setTitle(getString(R.string.materia_nova_materia));
        }


        // True for a stored subject or for one whose name is already set; handed to the
        // autocomplete loader.
        boolean materia_preenchida = this.materia != null && (this.materia.getId() > 0  || this.materia.getNome().length() > 0);

        this.materias = new ArrayList<>();
        UtilsMateriaConteudoAutoComplete.getInstance().CarregarMaterias(this.materias, this.acMateria, this.materia, this, selecionouMateria, materia_preenchida, atualizarDadosDropdownConteudo);

        // A transparent surface with this activity as callback; surfaceCreated performs the first
        // paint.
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);
        surface.setWillNotDraw(false);

        // Setting progress from code reports fromUser as false, so onProgressChanged does not
        // redraw here; the preview is drawn once the surface exists.
        this.skAzul.setProgress(Color.blue(cor));
        this.skVerde.setProgress(Color.green(cor));
        this.skVermelho.setProgress(Color.red(cor));

        // Tapping the preview picks another random colour from the same first 50 entries.
        surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Random r = new Random();
                String cor = UtilitarioAplicacao.Cores[r.nextInt(50)];
                atualizarCorDosComponentes(Color.parseColor(cor));
            }
        });

        // Each swatch applies its fixed resource colour through atualizarCorDosComponentes, which
        // also stores the colour and repaints.
        this.tvCorVermelha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atualizarCorDosComponentes(getResources().getColor(R.color.cor_vermelho));
            }
        });

        this.tvCorAzul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atualizarCorDosComponentes(getResources().getColor(R.color.cor_azul));
            }
        });

        this.tvCorVerde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atualizarCorDosComponentes(getResources().getColor(R.color.cor_verde));
            }
        });

        this.tvCorAmarela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atualizarCorDosComponentes(getResources().getColor(R.color.cor_amarelo));
            }
        });

        this.tvCorRoxa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atualizarCorDosComponentes(getResources().getColor(R.color.cor_roxo));
            }
        });

        this.tvCorLaranja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atualizarCorDosComponentes(getResources().getColor(R.color.cor_laranja));
            }
        });

        this.tvCorCinza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atualizarCorDosComponentes(getResources().getColor(R.color.cor_cinza));
            }
        });


        listaConteudos.setHasFixedSize(false);

        // Auto-measure sizes the list by its content, and nested scrolling is off so the list does
        // not scroll by itself inside the page.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setAutoMeasureEnabled(true);
        listaConteudos.setLayoutManager(mLayoutManager);
        listaConteudos.setNestedScrollingEnabled(false);

        // Item clicks come back through ConteudoItemClickListener, which looks the item up by its
        // aux id.
        listaConteudosAdapter = new ConteudoItemRecyclerViewAdapter(this.materia.getConteudos(), this, new ConteudoItemClickListener());
        listaConteudos.setAdapter(listaConteudosAdapter);

        // The empty-state label shows when the list is null or empty; the same test is repeated
        // after every change to the list.
        lblConteudosVazio.setVisibility(this.materia.getConteudos() != null && this.materia.getConteudos().size() > 0 ? View.GONE : View.VISIBLE);

        this.lknAdicionarConteudo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the selection first makes onActivityResult treat the dialog's result as
                // a new item to append.
                conteudoSelecionado = null;
                conteudoSelecionadoPosicao = -1;
                abrirPopupConteudo(null);
            }
        });

        this.btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims the name and strips platform line separators, then writes the cleaned text
                // back so the field shows what will be saved; with a newline separator, " Fí\nsica
                // " becomes "Física".
                String nome = acMateria.getText().toString().trim().replace(System.getProperty("line.separator"), "");
                acMateria.setText(nome, false);

                if (acMateria.getText().toString().length() == 0) {
                    acMateria.setError(getString(R.string.mensagem_materia_nome_obrigatorio));
                    acMateria.requestFocus();
                    return;
                }

                materia.setNome(acMateria.getText().toString());
                // Keeps only the RGB bits of the seek-bar colour: rgb(255,128,0) is 0xFFFF8000,
                // masked to 0xFF8000 and formatted as #FF8000.
                materia.setCor(String.format("#%06X", (0xFFFFFF & getColor())));

                String mensagem = "";
                // Id 0 means insert, anything else an update; both business calls return an error
                // message that is empty on success.
                if (materia.getId() == 0) {
                    mensagem = busMateria.Novo(materia);
                } else {
                    mensagem = busMateria.Atualizar(materia);

                    // If the currently active activity belongs to this subject, its copy is given
                    // the new name and its content's current name.
                    Atividade atividade = AprovadoAplicacao.getInstance().getAtividadeAtiva(MateriaCadastrarEditar.this.getApplicationContext());

                    if (atividade != null && atividade.getMateria() != null && atividade.getMateria().getId() == materia.getId() ) {
                        atividade.getMateria().setNome(materia.getNome());
                        boolean contem_conteudo = false;
                        // Only a content with an id above zero is checked; if it is no longer in
                        // the subject's list, or the list is null, the activity's content is
                        // replaced by an empty Conteudo.
                        if (atividade.getConteudo() != null && atividade.getConteudo().getId() > 0) {
                            if (materia.getConteudos() != null) {
                                for (int i = 0; i < materia.getConteudos().size(); i++) {
                                    Conteudo c = materia.getConteudos().get(i);

                                    if (c != null && atividade.getConteudo().getId() == c.getId()) {
                                        atividade.getConteudo().setNome(c.getNome());
                                        contem_conteudo = true;
                                        break;
                                    }
                                }

                                if (!contem_conteudo)
                                    atividade.setConteudo(new Conteudo());

                            } else
                                atividade.setConteudo(new Conteudo());
                        }

                    }
                }

                // A non-empty message is shown and the screen stays open; only success finishes
                // it.
                if (mensagem.length() > 0) {
                    UtilitarioAplicacao.getInstance().publicarMensagem(mensagem, MateriaCadastrarEditar.this);
                } else {
                    if (retornarValor)
                        UtilitarioAplicacao.getInstance().setRetornoMateria(materia);

                    MateriaCadastrarEditar.this.finish();
                }
            }
        });

        // Deletion asks for confirmation first; a non-empty error from Excluir keeps the screen
        // open and shows the message.
        this.lknExluirMateria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MateriaCadastrarEditar.this, R.style.DialogMaterialTheme);

                builder.setMessage(getString(R.string.mensagem_materia_confirmacao_excluir))
                        .setTitle(R.string.mensagem_materia_confirmacao_excluir_titulo)
                        .setPositiveButton(R.string.botao_excluir, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String erro = busMateria.Excluir(materia.getId());
                                if (erro.length() > 0) {
                                    UtilitarioAplicacao.getInstance().publicarMensagem(erro, MateriaCadastrarEditar.this);
                                } else {
                                    MateriaCadastrarEditar.this.finish();
                                }
                            }
                        })
                        .setNegativeButton(R.string.botao_cancelar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog dialog2 = builder.create();
                dialog2.show();
            }
        });
        // The delete, history and revision actions appear only for a stored subject, that is, one
        // with an id above zero.
        this.lknExluirMateria.setVisibility(this.materia != null && this.materia.getId() > 0 ? View.VISIBLE : View.GONE);

        lknExcluirHistorico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MateriaCadastrarEditar.this, R.style.DialogMaterialTheme);

                builder.setMessage(getString(R.string.mensagem_materia_confirmacao_excluir_historico))
                        .setTitle(R.string.mensagem_materia_confirmacao_excluir_historico_titulo)
                        .setPositiveButton(R.string.botao_excluir, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Removes every activity recorded for this subject, then closes
                                // the screen without checking any result.
                                AtividadeBus atividadeBus = new AtividadeBus(MateriaCadastrarEditar.this);
                                atividadeBus.ExcluirTodasAtividadesDaMateria(materia.getId());
                                MateriaCadastrarEditar.this.finish();
                            }
                        })
                        .setNegativeButton(R.string.botao_cancelar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        this.rlHistorico.setVisibility(this.materia != null && this.materia.getId() > 0 ? View.VISIBLE : View.GONE);

        // Revision deletion is wired only when the user owns the revision product; otherwise its
        // row stays hidden.
        if (AprovadoAplicacao.getInstance().getUsuarioAtivo().possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS)) {
            lknExcluirRevisoes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MateriaCadastrarEditar.this, R.style.DialogMaterialTheme);

                    builder.setMessage(getString(R.string.mensagem_materia_confirmacao_excluir_revisao))
                            .setTitle(R.string.mensagem_materia_confirmacao_excluir_revisao_titulo)
                            .setPositiveButton(R.string.botao_excluir, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    RevisaoBus revisaoBus = new RevisaoBus(MateriaCadastrarEditar.this);
                                    revisaoBus.ExcluirRevisaoPorMateriaCompleto(materia.getId());
                                    MateriaCadastrarEditar.this.finish();
                                }
                            })
                            .setNegativeButton(R.string.botao_cancelar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });

            this.rlRevisao.setVisibility(this.materia != null && this.materia.getId() > 0 ? View.VISIBLE : View.GONE);
        } else {
            this.rlRevisao.setVisibility(View.GONE);
        }

        acMateria.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // The spacer is hidden for PRO users, for whom onResume also hides the footer banner.
        this.espacamentoItemAnuncio.setVisibility(AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO() ? View.GONE : View.VISIBLE);
    }

    private DialogFragment dlConteudo;
    /**
     * Keeps a single content dialog: any earlier one is dismissed before a new one is created.
     */
    public void abrirPopupConteudo(Conteudo conteudo) {
        if (dlConteudo != null)
            dlConteudo.dismiss();

        dlConteudo = new ConteudoCadastrarEditarDialog();
        dialogAtiva = DIALOG_CONTEUDO;

        Bundle args = new Bundle();

        // A null content leaves the bundle empty, which is how a new item is requested; for an
        // edit the id, name, colour and editing flag are passed under these keys.
        if (conteudo != null) {
            args.putLong("ConteudoIdConteudoCadastrarEditarDialogFragment", conteudo.getId());
            args.putString("ConteudoNomeConteudoCadastrarEditarDialogFragment", conteudo.getNome());
            args.putString("ConteudoCorConteudoCadastrarEditarDialogFragment", conteudo.getCor());
            args.putBoolean("ConteudoIsEditandoConteudoCadastrarEditarDialogFragment", conteudo.getIsEditando());
        }

        dlConteudo.setArguments(args);
        dlConteudo.setCancelable(true);

        dlConteudo.show(getSupportFragmentManager(), getString(R.string.conteudo_adicionar));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The action bar's up arrow closes the screen.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void atualizarCorDosComponentes(int cor) {
        // All three bars are set before getColor is read, so the stored hex combines the new red,
        // green and blue; the explicit repaint is needed because progress set from code does not
        // trigger the redraw in onProgressChanged.
        this.skAzul.setProgress(Color.blue(cor));
        this.skVerde.setProgress(Color.green(cor));
        this.skVermelho.setProgress(Color.red(cor));

        this.materia.setCor(String.format("#%06X", (0xFFFFFF & getColor())));

        this.alterarCor();
    }

    private SeekBar skAzul;
    private SeekBar skVerde;
    private SeekBar skVermelho;
    private SurfaceView surface;

    public void alterarCor() {
        try {
            // The radius is width/2.1 and the centre sits at (radius, radius), so the circle
            // touches the top and left edges and leaves room on the right: a width of 210 gives
            // radius 100.
            float raio = (float) (surface.getWidth() / 2.1);
            // Before the surface exists lockCanvas can return null or fail; any exception in this
            // block is caught and the preview is simply not drawn.
            Canvas canvas = surface.getHolder().lockCanvas();
            paint.setStyle(Paint.Style.FILL);

            // The whole canvas is filled with the screen background first, because a surface keeps
            // its previous pixels.
            paint.setColor(getResources().getColor(R.color.fundoTela));

            canvas.drawPaint(paint);

            paint.setColor(getColor());

            canvas.drawCircle(raio, raio, raio, paint);

            surface.getHolder().unlockCanvasAndPost(canvas);
        } catch (Exception ex) {

        }
    }

    int getColor() {
        // Builds an opaque colour from the three bars, not from materia, so it reflects changes
        // that are not yet saved.
        return android.graphics.Color.rgb(skVermelho.getProgress(), skVerde.getProgress(), skAzul.getProgress());
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Paints the current colour as soon as the surface is usable; the validity check skips
        // locking a surface that is not ready.
        if (!surface.getHolder().getSurface().isValid()) {
            return;
        }
        alterarCor();
    }

    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only drags by the user redraw; code that sets progress must call alterarCor itself.
        if (!b)
            return;

        alterarCor();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Passes on the adapter's item id, which selecionouConteudo matches against aux ids rather
     * than database ids.
     */
    private class ConteudoItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selecionouConteudo(id);
        }
    }

    public void selecionouConteudo(long id) {
        // Finds the first content whose aux id equals id, remembers its index and object, marks it
        // as being edited and reopens the dialog with its values; an unknown id does nothing.
        boolean contem = false;
        if (this.materia.getConteudos() != null) {
            for (int i = 0; i < this.materia.getConteudos().size(); i++) {
                Conteudo c = this.materia.getConteudos().get(i);

                if (c != null && c.getIdAux() == id) {
                    this.conteudoSelecionadoPosicao = i;
                    contem = true;
                    this.conteudoSelecionado = c;
                    break;
                }
            }
        }

        if (contem) {
            this.conteudoSelecionado.setIsEditando(true);
            abrirPopupConteudo(this.conteudoSelecionado);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the content dialog's outcome: OK checks the returned item and then replaces the
        // selected entry or appends a new one, while CANCELED on a selected entry asks whether to
        // delete it.
        switch (requestCode) {
            case DIALOG_CONTEUDO:
                if (resultCode == RESULT_OK) {
                    // Read from the data intent, which is this activity's own launch intent when
                    // the call comes from onClick.
                    Conteudo conteudo = (Conteudo) data.getSerializableExtra("ConteudoSelecionadoConteudoCadastrarEditarDialogFragment");

                    if (conteudo != null) {
                        // An empty name shows an alert whose button reopens the dialog with the
                        // rejected item; the selection is left in place for the retry.
                        if (conteudo.getNome().length() == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMaterialTheme);

                            builder.setMessage(getString(R.string.mensagem_conteudo_nome_obrigatorio))
                                    .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            abrirPopupConteudo(conteudo);
                                        }
                                    });

                            AlertDialog dialog2 = builder.create();
                            dialog2.show();

                            return;
                        }


                        boolean existir = false;
                        ArrayList<Conteudo> itens = materia.getConteudos();

                        // Case-insensitive duplicate check that skips the edited index so an item
                        // may keep its own name: editing index 0 of [Algebra, Geometria] to
                        // "geometria" matches index 1 and is rejected, while "ALGEBRA" is
                        // accepted.
                        for (int i = 0; i < itens.size(); i++) {
                            if (i != conteudoSelecionadoPosicao) {
                                Conteudo c = itens.get(i);

                                if (conteudo.getNome().equalsIgnoreCase(c.getNome())) {
                                    existir = true;
                                    break;
                                }
                            }
                        }

                        if (existir) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMaterialTheme);

                            builder.setMessage(getString(R.string.mensagem_conteudo_nome_jaexiste))
                                    .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            abrirPopupConteudo(conteudo);
                                        }
                                    });

                            AlertDialog dialog2 = builder.create();
                            dialog2.show();

                            return;
                        }

                        // An index of 0 or more replaces the edited entry in place; -1 appends the
                        // item.
                        if (this.conteudoSelecionadoPosicao >= 0) {
                            this.materia.getConteudos().set(this.conteudoSelecionadoPosicao, conteudo);
                        } else {
                            // Each new item takes the next value of the adapter's counter, for
                            // example 3 becomes 4, and that is the aux id later clicks are matched
                            // on.
                            listaConteudosAdapter.idAuxContador++; // adiciona o aux id
                            conteudo.setIdAux(listaConteudosAdapter.idAuxContador);

                            this.materia.getConteudos().add(conteudo);
                        }

                        // The selection is cleared only after a successful save, so the failed
                        // checks above keep it for the reopened dialog.
                        this.conteudoSelecionadoPosicao = -1;
                        this.conteudoSelecionado = null;

                        this.lblConteudosVazio.setVisibility(this.materia.getConteudos() != null && this.materia.getConteudos().size() > 0 ? View.GONE : View.VISIBLE);

                        this.listaConteudosAdapter.notifyDataSetChanged();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // Cancelling an existing item is treated as a delete request; both answers
                    // clear the selection, and the removal uses the index still held when the
                    // button is pressed.
                    if (this.conteudoSelecionadoPosicao >= 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMaterialTheme);

                        builder.setMessage(getString(R.string.mensagem_conteudo_confirmacao_excluir))
                                .setPositiveButton(R.string.botao_excluir, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        materia.getConteudos().remove(conteudoSelecionadoPosicao);
                                        listaConteudosAdapter.notifyDataSetChanged();

                                        conteudoSelecionadoPosicao = -1;
                                        conteudoSelecionado = null;
                                        lblConteudosVazio.setVisibility(materia.getConteudos() != null && materia.getConteudos().size() > 0 ? View.GONE : View.VISIBLE);
                                    }
                                })
                                .setNegativeButton(R.string.botao_cancelar, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        conteudoSelecionadoPosicao = -1;
                                        conteudoSelecionado = null;
                                    }
                                });

                        AlertDialog dialog2 = builder.create();
                        dialog2.show();
                    } else {
                        // Cancelling a new item only clears the selection.
                        this.conteudoSelecionadoPosicao = -1;
                        this.conteudoSelecionado = null;
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Sends the dialog's buttons to onActivityResult with dialogAtiva as the request code: the
        // positive button becomes RESULT_OK and which == 0 becomes RESULT_CANCELED, while any
        // other value is ignored.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                this.onActivityResult(dialogAtiva, RESULT_OK, getIntent());
                break;
            case 0:
                this.onActivityResult(dialogAtiva, RESULT_CANCELED, getIntent());
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Detaches the shared footer banner view each time the screen stops; a View can have only
        // one parent, so this frees it to be added to another layout.
        removerAnuncio(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Non-PRO users who gave ad consent get the footer banner reloaded, and a fullscreen ad is
        // loaded if none is held yet.
        if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
            if (AnuncioAplicacao.getInstance().gdprConsentimentoAceito) {
                AnuncioAplicacao.getInstance().recarregarExibirBannerRodape(true);

                if (AnuncioAplicacao.getInstance().bannerFullscreen == null) {
                    AnuncioAplicacao.getInstance().carregarBannerFullscreen(getBaseContext());
                }
            }
        }

        // The content area's bottom margin follows the banner: the reserved ad spacing while the
        // banner shows, zero for PRO users.
        if (lnRodapeAnuncio != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) abaConteudo.getLayoutParams();

            if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
                AnuncioAplicacao.getInstance().adicionarAnuncioRodape(lnRodapeAnuncio);
                lnRodapeAnuncio.setVisibility(View.VISIBLE);
                layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.espacamentoTelaComAnuncio);
                abaConteudo.setLayoutParams(layoutParams);
            } else {
                lnRodapeAnuncio.setVisibility(View.GONE);
                layoutParams.bottomMargin = 0;
                abaConteudo.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly before the default back handling runs.
        this.finish();
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent evento) {
        // Delivered on the main thread when a logout event is posted; it closes this screen and
        // opens the logged-out screen.
        this.finish();
        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(this);
    }

    /**
     * Also called directly from onStop with a null event, which the body never reads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removerAnuncio(AdmobRemoverAnuncioRodapeEvent event) {
        // remover o banner da tela
        if (lnRodapeAnuncio != null)
            lnRodapeAnuncio.removeView(AnuncioAplicacao.getInstance().getBannerRodape());
        Log.i("Admob", "removeu anuncios event - MateriaCadastrarEditar");
    }
}
