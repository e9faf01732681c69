/*
 * Screen that edits the general app settings: theme, first weekday, alarm and notification sounds
 * and vibration, review notification time, automatic pause on calls, and sync. onCreate fills the
 * widgets from a copy of the application's current settings, held in configuracao. Most widget
 * changes write straight back through salvarConfiguracoes, which copies switch and theme states
 * into that copy and hands it to AprovadoAplicacao. Values picked on other screens (ringtones and
 * the review time) come back through onActivityResult under request codes 7, 9 and 20. There they
 * are set on configuracao before saving. The time picker reaches onActivityResult through
 * onClick(DialogInterface), with dialogAtiva carrying the request code.
 */
package com.velreno.aprovado.controllers;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.ump.UserMessagingPlatform;
import com.velreno.aprovado.AprovadoInicio;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.ActivityComMenu;
import com.velreno.aprovado.models.entities.Horario;
import com.velreno.aprovado.models.entities.Usuario;

import java.util.Date;

/**
 * Configurações gerais
 */
public class ConfiguracoesGerais extends ActivityComMenu implements DialogInterface.OnClickListener {
    private View espacamentoItemAnuncio;
    private Spinner spPrimeiroDiaSemana;
    private Spinner spTema;
    private Switch swPausarCronometro;
    private Switch swSincronizar;
    private Switch swAlarmeSom;
    private Switch swAlarmeVibrar;
    private LinearLayout lnAlarmeSom;
    private TextView tvAlarmeMusica;

    private Switch swNotificacaoSom;
    private Switch swNotificacaoVibrar;
    private LinearLayout lnNotificacaoSom;
    private TextView tvNotificacaoMusica;
    private Switch swNotificacaoReceber;
    private Button btnHoraNotificacaoRevisao;

    private RelativeLayout lyNotificacaoAlterarConfiguracoes;
    private LinearLayout lyNotificacaoVibrar;
    private LinearLayout lyNotificacaoSom;

    private TextView lknSincronizacaoSaibaMais;
    private TextView tvGDPRRefazer;
    private TextView btnGDPRRefazer;

    private LinearLayout lyNotificacaoRevisaoPermissao;
    private TextView tvNotificacaoRevisaoPermissao;

    private LinearLayout lyRevisao;

    private Button btnSalvar;

    private RevisaoNotificacaoPermissoesDialog dlNotificacaoRevisaoPermissao;

    /**
     * Request code of the dialog that is open. It is 20 while the review time picker is showing
     * and is reset to -1 after any dialog button click.
     */
    private int dialogAtiva;

    /**
     * Working copy of the settings edited by this screen. It is package-visible so
     * EscolherSomNotificacao can read the notification sound, and each save passes this object to
     * AprovadoAplicacao.
     */
    com.velreno.aprovado.models.entities.ConfiguracoesGerais configuracao;

    /**
     *  Inicializar objetos da página
     * @param savedInstanceState parametros salvos
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracoes_gerais);
        navigationView.setCheckedItem(R.id.nav_config_geral);
        // Shared listener: a tap on any switch it is attached to saves every setting, since
        // salvarConfiguracoes reads all switches anyway.
        View.OnClickListener salvar = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarConfiguracoes();
            }
        };
        spTema = findViewById(R.id.spTema);
        tvAlarmeMusica = findViewById(R.id.tvAlarmeMusica);
        lnAlarmeSom = findViewById(R.id.lnAlarmeSom);
        swAlarmeSom  = findViewById(R.id.swAlarmeSom );
        swAlarmeVibrar = findViewById(R.id.swAlarmeVibrar);
        swAlarmeSom.setOnClickListener(salvar);
        swAlarmeVibrar.setOnClickListener(salvar);

        tvNotificacaoMusica = findViewById(R.id.tvNotificacaoMusica);
        lnNotificacaoSom = findViewById(R.id.lnNotificacaoSom);
        swNotificacaoSom = findViewById(R.id.swNotificacaoSom);
        swNotificacaoVibrar = findViewById(R.id.swNotificacaoVibrar);
        swNotificacaoReceber = findViewById(R.id.swNotificacaoReceber);
        btnHoraNotificacaoRevisao = findViewById(R.id.btnHoraNotificacaoRevisao);
        lyNotificacaoAlterarConfiguracoes = findViewById(R.id.lyNotificacaoAlterarConfiguracoes);
        lyNotificacaoVibrar = findViewById(R.id.lyNotificacaoVibrar);
        lyNotificacaoSom = findViewById(R.id.lyNotificacaoSom);

        swNotificacaoSom.setOnClickListener(salvar);
        swNotificacaoVibrar.setOnClickListener(salvar);
        swNotificacaoReceber.setOnClickListener(salvar);

        swPausarCronometro = findViewById(R.id.swPausarCronometro);
        // This listener is replaced further down by one that checks the phone-state permission
        // first, because a view keeps only its last click listener.
        swPausarCronometro.setOnClickListener(salvar);
        swSincronizar = findViewById(R.id.swSincronizar);
        lknSincronizacaoSaibaMais = findViewById(R.id.lknSincronizacaoSaibaMais);
        swSincronizar.setOnClickListener(salvar);



        spPrimeiroDiaSemana = findViewById(R.id.spPrimeiroDiaSemana);

        tvGDPRRefazer = findViewById(R.id.tvGDPRRefazer);
        btnGDPRRefazer = findViewById(R.id.btnGDPRRefazer);

        tvNotificacaoRevisaoPermissao  = findViewById(R.id.tvNotificacaoRevisaoPermissao);
        String texto = getString(R.string.revisao_notificacao_permissao_bom_funcionamento);
        // The resource text must contain "{0}", or the start index is negative and setSpan throws.
        // The span starts at the placeholder: with "{0}" at index 10, it starts at 10.
        int posicaoLink = texto.indexOf("{0}");
        texto = texto.replace("{0}", getString(R.string.revisao_notificacao_permissao_bom_funcionamento_veja_aqui));

        ForegroundColorSpan corLink = new ForegroundColorSpan(getColor(R.color.link));
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(texto);
        // The end is measured on the text after replacement. With the span starting at 10 and a
        // 9-character link text, bold and colour cover indices 10 to 18.
        int posicaoFinalLink = getString(R.string.revisao_notificacao_permissao_bom_funcionamento_veja_aqui).length() + posicaoLink;
        ssBuilder.setSpan(corLink,posicaoLink , posicaoFinalLink, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssBuilder.setSpan(new StyleSpan(Typeface.BOLD), posicaoLink, posicaoFinalLink, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvNotificacaoRevisaoPermissao.setText(ssBuilder);

        espacamentoItemAnuncio = findViewById(R.id.espacamentoItemAnuncio);

        lyRevisao = findViewById(R.id.lyRevisao);
        lyNotificacaoRevisaoPermissao = findViewById(R.id.lyNotificacaoRevisaoPermissao);


        btnSalvar = findViewById(R.id.btnSalvar);
        // The save button is hidden because changes are saved as they happen, though a click
        // listener is still set on it below.
        btnSalvar.setVisibility(View.GONE);

        // Each tap creates a new permissions dialog for review notifications and keeps it in a
        // field before showing it.
        tvNotificacaoRevisaoPermissao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlNotificacaoRevisaoPermissao = new RevisaoNotificacaoPermissoesDialog();
                dlNotificacaoRevisaoPermissao.setCancelable(true);
                dlNotificacaoRevisaoPermissao.show(getSupportFragmentManager(), getString(R.string.revisao_dialog_permissao_revisao));
            }
        });



        com.velreno.aprovado.models.entities.ConfiguracoesGerais configuracoesGerais = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
        // Edits go to a fresh copy filled by carregarValores, not to the application's object.
        // They reach the application only when salvarConfiguracoes hands the copy over.
        configuracao = new com.velreno.aprovado.models.entities.ConfiguracoesGerais();
        configuracao.carregarValores(configuracoesGerais);
        ArrayAdapter<CharSequence> adaper = ArrayAdapter.createFromResource(ConfiguracoesGerais.this, R.array.configuracoes_gerais_temas, android.R.layout.simple_spinner_item);
        adaper.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTema.setAdapter(adaper);
        // A negative stored theme falls back to the first entry, so -1 selects position 0.
        if (configuracoesGerais.getTema() >= 0)
            spTema.setSelection(configuracoesGerais.getTema());
        else
            spTema.setSelection(0);
        // Light or dark mode is applied for every reported position. Saving and reloading happen
        // only when the position differs from the saved theme, with negatives counted as 0. A
        // stored -1 with position 0 gives max(-1, 0) = 0, so nothing is saved or reloaded; picking
        // position 1 saves 1 and restarts at AprovadoInicio.
        AdapterView.OnItemSelectedListener lstnItemSelecionado=
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int posicao, long id) {
                        UtilitarioAplicacao.getInstance().carregarModoClaroEscuro(ConfiguracoesGerais.this, posicao);
                        if (Math.max(configuracao.getTema(), 0) != posicao) {
                            configuracao.setTema(posicao);
                            salvarConfiguracoes();
                            UtilitarioAplicacao.recarregarPagina(ConfiguracoesGerais.this, AprovadoInicio.class);
                        }
                    }
                    public void onNothingSelected(AdapterView<?> parent) {}
                };

        // Shows the alarm sound's title. If the lookup fails, the sound is reset to the default
        // ringtone URI in memory only, and the label keeps its layout text.
        if (configuracao.getAlarmeMusica() != null) {
            try {
                tvAlarmeMusica.setText(RingtoneManager.getRingtone(getApplicationContext(), configuracao.getAlarmeMusica()).getTitle(getApplicationContext()));
            } catch (Exception e) {
                configuracao.setAlarmeMusica(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            }

        }
        adaper = ArrayAdapter.createFromResource(ConfiguracoesGerais.this, R.array.campo_dias_semanas, android.R.layout.simple_spinner_item);
        adaper.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPrimeiroDiaSemana.setAdapter(adaper);
        // Spinner positions are 0-based and the stored first weekday is 1-based, so position 0
        // stores 1 and position 2 stores 3. Every selection saves immediately.
        AdapterView.OnItemSelectedListener lstnPrimeiroDiaSelecionado=
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int posicao, long id) {
                        configuracao.setPrimeiroDiaDaSemana(posicao + 1);
                        salvarConfiguracoes();
                    }
                    public void onNothingSelected(AdapterView<?> parent) {}
                };

        // The theme listener is attached only after the initial theme selection was set above.
        spTema.setOnItemSelectedListener(lstnItemSelecionado);
        spPrimeiroDiaSemana.setOnItemSelectedListener(lstnPrimeiroDiaSelecionado);

        swAlarmeSom.setChecked(configuracao.getAlarmeSomLigado());
        swAlarmeVibrar.setChecked(configuracao.getAlarmeVibrarLigado());

        // There is no null check here: any exception while reading the title resets the
        // notification sound to the default notification URI.
        try {
            tvNotificacaoMusica.setText(RingtoneManager.getRingtone(getApplicationContext(), configuracao.getNotificacaoMusica()).getTitle(getApplicationContext()));
        } catch (Exception e) {
            configuracao.setNotificacaoMusica(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        swNotificacaoReceber.setChecked(configuracao.getNotificacaoReceberLigado());
        swNotificacaoSom.setChecked(configuracao.getNotificacaoSomLigado());
        swNotificacaoVibrar.setChecked(configuracao.getNotificacaoVibrarLigado());

        btnHoraNotificacaoRevisao.setText(configuracao.getNotificacaoRevisaoHorario().toStringHMComPonto());
        btnHoraNotificacaoRevisao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View widget) {
                // Presets the picker to the saved review time when one exists; without those keys
                // the picker uses its own default. Setting dialogAtiva to 20 makes the later
                // button click reach case 20 in onActivityResult.
                DialogFragment timePicker = new TimePickerFragment();
                Bundle argumentos = new Bundle();
                if (configuracao.getNotificacaoRevisaoHorario() != null) {
                    argumentos.putInt("TimePickerFragmentHourOfDay", configuracao.getNotificacaoRevisaoHorario().getHora());
                    argumentos.putInt("TimePickerFragmentMinute", configuracao.getNotificacaoRevisaoHorario().getMinuto());
                }
                argumentos.putString("BotaoCancelarTextoTimePickerFragment", getString(R.string.botao_cancelar));
                timePicker.setArguments(argumentos);
                timePicker.setCancelable(true);
                dialogAtiva = 20;
                timePicker.show(getSupportFragmentManager(), "timePicker");
            }
        });

        swPausarCronometro.setChecked(configuracao.getLigacaoPausarCronometroAutomaticLigado());
        // Replaces the shared save listener. Without READ_PHONE_STATE, a request with code 13 is
        // made, the toast is shown in both branches and the switch is forced off. The save at the
        // end runs either way, so a missing permission is stored as off and the user must tap
        // again once it is granted.
        swPausarCronometro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(ConfiguracoesGerais.this,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(ConfiguracoesGerais.this, Manifest.permission.READ_PHONE_STATE))
                    {
                        Toast.makeText(ConfiguracoesGerais.this, getString(R.string.mensagem_perm_necessaria_pausar_ligacao), Toast.LENGTH_LONG).show();

                        ActivityCompat.requestPermissions(ConfiguracoesGerais.this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                13);

                    }
                    else {
                        ActivityCompat.requestPermissions(ConfiguracoesGerais.this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                13);
                        Toast.makeText(ConfiguracoesGerais.this, getString(R.string.mensagem_perm_necessaria_pausar_ligacao), Toast.LENGTH_LONG).show();
                    }
                    swPausarCronometro.setChecked(false);
                }
                salvarConfiguracoes();
            }
        });

        swSincronizar.setChecked(configuracao.getSincronizacaoAutomaticaLigado());
        lknSincronizacaoSaibaMais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.configuracoes_gerais_sincronizacao_automatica_msg_saiba_mais_msg), ConfiguracoesGerais.this);
            }
        });
        // The stored first weekday is 1-based, so it is shifted down by one: stored 1 selects
        // position 0, and stored 3 selects position 2.
        if (configuracoesGerais.getPrimeiroDiaDaSemana() >= 0)
            spPrimeiroDiaSemana.setSelection(configuracoesGerais.getPrimeiroDiaDaSemana() -1);
        else
            spPrimeiroDiaSemana.setSelection(0);


        // Opens the system picker for alarm and ringtone sounds (type flags combined with OR),
        // preselecting the current sound when its title can be read; if that fails, the picker
        // opens with no preselection. The result comes back with code 7. The save right after
        // launch stores only the current switch states; the pick itself is saved when the result
        // arrives.
        lnAlarmeSom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM | RingtoneManager.TYPE_RINGTONE);
                    if (configuracao.getAlarmeMusica() != null) {
                        try {
                            String tempoToque = RingtoneManager.getRingtone(ConfiguracoesGerais.this, configuracao.getAlarmeMusica()).getTitle(ConfiguracoesGerais.this);
                            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, tempoToque);
                            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, configuracao.getAlarmeMusica());
                        } catch (Exception e) {}
                    }
                    startActivityForResult(intent, 7);
                    salvarConfiguracoes();
                } catch (Exception e) {
                    UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.mensagem_erro_som_alarme), ConfiguracoesGerais.this);
                }
            }
        });

        // The notification sound and vibration rows are hidden. Instead, a row opens the system
        // settings page for this package's notification channel with id NOTIFICACAO_CHANNEL_ID.
        lyNotificacaoAlterarConfiguracoes.setVisibility(View.VISIBLE);
        lyNotificacaoSom.setVisibility(View.GONE);
        lyNotificacaoVibrar.setVisibility(View.GONE);
        lyNotificacaoAlterarConfiguracoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, "NOTIFICACAO_CHANNEL_ID");
                startActivity(intent);
            }
        });

        // The consent-redo text and button appear only for users flagged as European who lack the
        // PRO upgrade.
        Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
        if (usuario.getIsEuropeu() && !AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
            tvGDPRRefazer.setVisibility(View.VISIBLE);
            btnGDPRRefazer.setVisibility(View.VISIBLE);
            btnGDPRRefazer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the UMP privacy options form and logs any form error's code and
                    // message. The app's own consent popup opens right after, without waiting for
                    // the form's callback.
                    UserMessagingPlatform.showPrivacyOptionsForm(
                            ConfiguracoesGerais.this,
                            formError -> {
                                if (formError != null) {
                                    Log.e("Admob", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                }
                            }
                    );
                    UtilitarioAplicacao.getInstance().abrirPopupNovaConsentimentoGDPR(ConfiguracoesGerais.this);

                }
            });
        }
        else {
            tvGDPRRefazer.setVisibility(View.GONE);
            btnGDPRRefazer.setVisibility(View.GONE);
        }

        // The review rows, including the notification permission hint, appear only when the user
        // owns the review product.
        if (usuario.possuiProduto(AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS)) {
            lyRevisao.setVisibility(View.VISIBLE);
            lyNotificacaoRevisaoPermissao.setVisibility(View.VISIBLE);
        }
        else {
            lyRevisao.setVisibility(View.GONE);
            lyNotificacaoRevisaoPermissao.setVisibility(View.GONE);
        }

        // Saves, then navigates through MenuAplicacao to the start menu item.
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarConfiguracoes();
                MenuAplicacao menuAplicacao = MenuAplicacao.getInstance();
                menuAplicacao.selecionarItemMenu(getString(R.string.menu_item_config_perfil), R.id.nav_inicio, ConfiguracoesGerais.this);
            }
        });

        // The ad spacing is shown only to users without the PRO upgrade.
        if (AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
            espacamentoItemAnuncio.setVisibility(View.GONE);
        }
        else {
            espacamentoItemAnuncio.setVisibility(View.VISIBLE);
        }

        setTitle(R.string.configuracoes_gerais_titulo);
    }



    /*** Salvar as configurações ***/
    public void salvarConfiguracoes() {
        // Copies every switch and the theme position into configuracao. Ringtones, review time and
        // first weekday are not read here, so their handlers set them on configuracao before
        // calling this. The copy then goes to AprovadoAplicacao, and the review notification is
        // scheduled only when receiving is on.
        configuracao.setAlarmeSomLigado(swAlarmeSom.isChecked());
        configuracao.setAlarmeVibrarLigado(swAlarmeVibrar.isChecked());

        configuracao.setNotificacaoSomLigado(swNotificacaoSom.isChecked());
        configuracao.setNotificacaoVibrarLigado(swNotificacaoVibrar.isChecked());
        configuracao.setNotificacaoReceberLigado(swNotificacaoReceber.isChecked());

        configuracao.setLigacaoPausarCronometroAutomaticLigado(swPausarCronometro.isChecked());
        configuracao.setSincronizacaoAutomaticaLigado(swSincronizar.isChecked());
        configuracao.setTema(spTema.getSelectedItemPosition());

        AprovadoAplicacao.getInstance().setConfiguracoesGerais(configuracao, ConfiguracoesGerais.this);
        if (configuracao.getNotificacaoReceberLigado()) {
            AprovadoAplicacao.getInstance().agendarNotificacaoRevisao(ConfiguracoesGerais.this);
        }
    }

    /**
     * Button handler for the time picker path. DialogInterface.BUTTON_POSITIVE is -1, the same
     * value as Activity.RESULT_OK, so a positive click reaches case 20 as OK, and which 0 is
     * forwarded as RESULT_CANCELED. Other buttons forward nothing. The activity's own launch
     * intent is passed as data, so case 20 reads the chosen time from that intent.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                onActivityResult(dialogAtiva, DialogInterface.BUTTON_POSITIVE, this.getIntent());
                break;
            case 0:
                onActivityResult(dialogAtiva, RESULT_CANCELED, this.getIntent());
                break;

        }
        // The reset means each request code is used for one button click only.
        dialogAtiva = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Alarm picker result: stores the picked URI, shows its title and saves. Any result
            // other than OK leaves the sound unchanged.
            case 7:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    configuracao.setAlarmeMusica(uri);
                    tvAlarmeMusica.setText(RingtoneManager.getRingtone(this, configuracao.getAlarmeMusica()).getTitle(this));
                    salvarConfiguracoes();
                }
                break;
            // Notification picker result, launched by EscolherSomNotificacao with code 9. It
            // follows the same steps for the notification sound.
            case 9:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    configuracao.setNotificacaoMusica(uri);
                    tvNotificacaoMusica.setText(RingtoneManager.getRingtone(this, configuracao.getNotificacaoMusica()).getTitle(this));
                    salvarConfiguracoes();
                }


                break;
            case 20:
                if (resultCode == RESULT_OK) {

                    // Reads the Date stored under "TimetoDateTimePickerFragment" and keeps only
                    // hours and minutes, so 07:30 on any day becomes Horario(7, 30).
                    Date dataHora = (Date) data.getSerializableExtra("TimetoDateTimePickerFragment");
                    Horario horario = new Horario(dataHora.getHours(), dataHora.getMinutes());

                    configuracao.setNotificacaoRevisaoHorario(horario);
                    btnHoraNotificacaoRevisao.setText(configuracao.getNotificacaoRevisaoHorario().toStringHMComPonto());
                    salvarConfiguracoes();

                    // Passes null as the last review notification date before rescheduling, so
                    // scheduling starts from the new time with no previous notification recorded.
                    AprovadoAplicacao.getInstance().setDataUltimaNotificacaoRevisao(null, getApplicationContext());
                    AprovadoAplicacao.getInstance().agendarNotificacaoRevisao(getApplicationContext());


                }
                break;
        }
    }
}
