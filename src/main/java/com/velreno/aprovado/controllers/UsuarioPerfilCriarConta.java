/*
 * Account-creation screen with name, surname, email and password fields, an opt-in switch for
 * advertising emails, and a terms switch that swaps between an enabled and a disabled sign-up
 * button. The enabled button checks connectivity, normalizes and validates the fields, then fills
 * a UsuarioServidor and runs UsuarioCriarContaTask. The outcome is handled on the main thread in
 * carregarRespostaCriarConta. That handler closes the screen once the app has an active user with
 * a positive id and otherwise shows an error. onResume also closes the screen when such a user
 * already exists, and a UsuarioDeslogadoEvent closes it and loads the logged-out screen.
 */
package com.velreno.aprovado.controllers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;
import com.velreno.aprovado.models.entities.EditTextEvent;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.ws.UsuarioCriarContaTask;
import com.velreno.aprovado.service.ws.entities.UsuarioServidor;
import com.velreno.aprovado.service.ws.eventos.UsuarioCriarContaEvent;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UsuarioPerfilCriarConta extends ActivityBase {

    /* Classes */
    private EditText txtNome;
    private EditText txtSobrenome;
    private EditText txtEmail;
    private EditText txtSenha;

    private Switch swAnuncios;
    private Switch swAceitarTermos;

    private TextView lkTermosUso;
    private TextView lkPoliticasPrivacidade;

    /**
     * Both buttons occupy the same role, and only the terms switch click changes which one is
     * visible, so their initial visibility comes from the layout.
     */
    private View btnInscrever;
    private View btnInscreverDesabilitado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usuario_perfil_criar_conta);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle(this.getString(R.string.perfil_titulo_criar_conta));

        aplicarMargemEdge(findViewById(R.id.raizPagina));

        txtNome = findViewById(R.id.txtNome);
        txtSobrenome = findViewById(R.id.txtSobrenome);
        txtEmail = findViewById(R.id.txtEmail);
        txtSenha = findViewById(R.id.txtSenha);

        swAnuncios = findViewById(R.id.swAnuncios);
        swAceitarTermos = findViewById(R.id.swAceitarTermos);

        lkTermosUso = findViewById(R.id.lkTermosUso);
        lkPoliticasPrivacidade = findViewById(R.id.lkPoliticasPrivacidade);

        btnInscrever = findViewById(R.id.btnInscrever);
        btnInscreverDesabilitado = findViewById(R.id.btnInscreverDesabilitado);

        //region EditText Event
        txtNome.addTextChangedListener(new EditTextEvent(txtNome));
        txtSobrenome.addTextChangedListener(new EditTextEvent(txtSobrenome));
        txtEmail.addTextChangedListener(new EditTextEvent(txtEmail));
        txtSenha.addTextChangedListener(new EditTextEvent(txtSenha));
        //endregion

        swAnuncios.setChecked(false);
        // Both switches start unchecked each time the screen is created, so terms acceptance is
        // never carried over.
        swAceitarTermos.setChecked(false);
        // A click listener, not a checked-change listener, so only user taps swap the buttons; the
        // setChecked(false) calls above do not trigger it.
        swAceitarTermos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (swAceitarTermos.isChecked()) {
                    btnInscrever.setVisibility(View.VISIBLE);
                    btnInscreverDesabilitado.setVisibility(View.GONE);
                }
                else {
                    btnInscrever.setVisibility(View.GONE);
                    btnInscreverDesabilitado.setVisibility(View.VISIBLE);
                }
            }
        });

        lkTermosUso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If no app can handle ACTION_VIEW for the URL, startActivity throws and the catch
                // shows the URL in a toast instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_termos_uso)));
                    startActivity(intent);
                }
                catch (Exception exErro) {
                    Toast.makeText(UsuarioPerfilCriarConta.this, getString(R.string.url_termos_uso), Toast.LENGTH_LONG).show();
                }
            }
        });

        lkPoliticasPrivacidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_politica_privacidade)));
                    startActivity(intent);
                }
                catch (Exception exErro) {
                    Toast.makeText(UsuarioPerfilCriarConta.this, getString(R.string.url_politica_privacidade), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnInscrever.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                /* Valida se há conexão com internet */
                if (!UtilitarioAplicacao.isConectado(UsuarioPerfilCriarConta.this)) {
                    UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.mensagem_conexao_nao_encontrada), UsuarioPerfilCriarConta.this);
                    return;
                }

                //region Dados pessoais / termos de uso
                txtNome.setText(txtNome.getText().toString().trim().replace(System.getProperty("line.separator"), ""));
                txtSobrenome.setText(txtSobrenome.getText().toString().trim().replace(System.getProperty("line.separator"), ""));
                txtEmail.setText(txtEmail.getText().toString().trim().replace(System.getProperty("line.separator"), ""));
                txtSenha.setText(txtSenha.getText().toString().trim().replace(System.getProperty("line.separator"), ""));

                // Accumulates failures so every field is checked and all errors are shown at once.
                // Focus goes only to the first failing field in the order name, surname, email,
                // password. With an empty surname and a 4-character password, both errors are set
                // and focus lands on the surname.
                Boolean possuiErro = false;

                /* Nome */
                if (txtNome.getText().toString().length() == 0) {
                    possuiErro = true;
                    txtNome.setError(getString(R.string.mensagem_usuario_nome_obrigatorio));
                    txtNome.requestFocus();
                }

                /* Sobrenome */
                if (txtSobrenome.getText().toString().length() == 0) {

                    if (!possuiErro) {
                        txtSobrenome.requestFocus();
                    }

                    possuiErro = true;
                    txtSobrenome.setError(getString(R.string.mensagem_usuario_sobrenome_obrigatorio));
                }

                /* Email */
                if (txtEmail.getText().toString().length() == 0) {

                    if (!possuiErro) {
                        txtEmail.requestFocus();
                    }

                    possuiErro = true;
                    txtEmail.setError(getString(R.string.mensagem_usuario_email_obrigatorio));
                }
                else if (!UtilitarioAplicacao.getInstance().validarEmail(txtEmail.getText().toString())) {

                    if (!possuiErro) {
                        txtEmail.requestFocus();
                    }

                    possuiErro = true;
                    txtEmail.setError(getString(R.string.mensagem_usuario_email_invalido));
                }

                /* Senha */
                if (txtSenha.getText().toString().length() == 0) {

                    if (!possuiErro) {
                        txtSenha.requestFocus();
                    }

                    possuiErro = true;
                    txtSenha.setError(getString(R.string.mensagem_usuario_senha_obrigatorio));
                }
                else if (txtSenha.getText().toString().length() < 6) {

                    if (!possuiErro) {
                        txtSenha.requestFocus();
                    }

                    possuiErro = true;
                    txtSenha.setError(getString(R.string.mensagem_usuario_nova_senha_minimo));
                }

                /* Interrompe se houver erros */
                if (possuiErro) {
                    return;
                }
                //endregion

                //region Cria conta
                ConfiguracoesGerais configuracoesGerais = AprovadoAplicacao.getInstance().getConfiguracoesGerais();

                UsuarioServidor usuarioServidor = new UsuarioServidor();
                usuarioServidor.Nome = txtNome.getText().toString();
                usuarioServidor.Sobrenome = txtSobrenome.getText().toString();
                usuarioServidor.Email = txtEmail.getText().toString();
                usuarioServidor.Senha = txtSenha.getText().toString();
                usuarioServidor.ReceberEmail = swAnuncios.isChecked();
                usuarioServidor.ChaveMobile = configuracoesGerais.getChaveDispositivo();

                // A null or empty key is replaced by a newly generated one, which is also passed
                // to setChaveDispositivo before the request goes out, so the request and the
                // stored key match.
                if (usuarioServidor.ChaveMobile == null || usuarioServidor.ChaveMobile.length() == 0) {

                    usuarioServidor.ChaveMobile = UtilitarioAplicacao.gerarChave();
                    AprovadoAplicacao.getInstance().setChaveDispositivo(usuarioServidor.ChaveMobile, UsuarioPerfilCriarConta.this);
                }

                UsuarioCriarContaTask usuarioCriarContaTask = new UsuarioCriarContaTask(UsuarioPerfilCriarConta.this);
                // Runs asynchronously, so nothing is returned here; the response is handled in
                // carregarRespostaCriarConta when a UsuarioCriarContaEvent arrives.
                usuarioCriarContaTask.execute(usuarioServidor);
                //endregion
            }
        });

        // The disabled button never submits; it only focuses the terms switch and shows the
        // acceptance reminder.
        btnInscreverDesabilitado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!swAceitarTermos.isChecked()) {
                    swAceitarTermos.requestFocus();
                    Toast.makeText(UsuarioPerfilCriarConta.this, getString(R.string.perfil_msg_btn_obrigat_aceitar_politicas), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();


        /* Captura o usuário do app */
        Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();

        // A user counts as logged in only when non-null with an id greater than 0; in that case
        // this screen closes as soon as it resumes.
        if (usuario != null && usuario.getId() > 0){ finish(); }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        // Returns true for every item, not only for home, so no other menu handling runs after
        // this.
        return true;
    }

    /**
     * Carrega resposta ao criar conta.
     * @param usuarioCriarContaEvent Evento com resposta ao criar conta.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void carregarRespostaCriarConta(UsuarioCriarContaEvent usuarioCriarContaEvent) {

        /* Captura o usuário do app */
        Usuario usuarioAtivo = AprovadoAplicacao.getInstance().getUsuarioAtivo();

        // Success is judged from the app's active user, not from the event's contents; a missing
        // user or an id of 0 or less means failure.
        if (usuarioAtivo == null || usuarioAtivo.getId() <= 0){

            /* Publica mensagem de erro */
            UtilitarioAplicacao.getInstance().publicarMensagensErro(this, getString(R.string.mensagem_erro_notificar_equipe));
        }
        else { finish(); }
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
     * Deslogar o usuário do app.
     * @param usuarioDeslogadoEvent Evento de usuário deslogado.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent usuarioDeslogadoEvent) {

        // finish only schedules closing, so the logged-out screen is still loaded with this
        // activity as context.
        finish();

        /* Carrega tela para o usuário deslogado */
        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(this);
    }
}
