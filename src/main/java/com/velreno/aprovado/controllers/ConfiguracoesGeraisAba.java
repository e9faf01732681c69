/*
 * Shows and edits the app's general settings as a fragment. A working copy of ConfiguracoesGerais
 * is built from the application-wide settings, and each boolean option is shown as a Sim/Nao pair
 * of radio buttons. Radio clicks, spinner choices and ringtone picks all end in
 * salvarConfiguracoes. That method copies every Sim button's state into the copy and hands it to
 * AprovadoAplicacao. Ringtones come from the system picker, started with request codes 7 and 9 and
 * read back in onActivityResult, which relies on the views and the copy that onCreateView has
 * already set up.
 */
package com.velreno.aprovado.controllers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;

/**
 * Holds its state in the view fields and the configuracao copy, all assigned in onCreateView;
 * salvarConfiguracoes and onActivityResult dereference them, so they must not run before the view
 * is created.
 */
public class ConfiguracoesGeraisAba extends Fragment
{

    /**
     * Working copy that the screen edits; the boolean flags are rewritten from the radio buttons
     * on each save, while the first weekday and both ringtone Uris are set on it directly and
     * carried through unchanged by salvarConfiguracoes.
     */
    private ConfiguracoesGerais configuracao;
    /**
     * For every Sim/Nao pair, salvarConfiguracoes reads only the Sim button's isChecked, so the
     * stored value is true exactly when Sim is checked.
     */
    private RadioButton rbAjudaLigadaSim;
    private RadioButton rbAjudaLigadaNao;
    private RadioButton rbAbasFiltroLigadoSim;
    private RadioButton rbAbasFiltroLigadoNao;
    private RadioButton rbAlarmeSomSim;
    private RadioButton rbAlarmeSomNao;
    private RadioButton rbAlarmeVibrarSim;
    private RadioButton rbAlarmeVibrarNao;
    private RadioButton rbAlarmeLuzSim;
    private RadioButton rbAlarmeLuzNao;
    private RadioButton rbNotificacaoSomSim;
    private RadioButton rbNotificacaoSomNao;
    private RadioButton rbNotificacaoVibrarSim;
    private RadioButton rbNotificacaoVibrarNao;
    private RadioButton rbNotificacaoReceberSim;
    private RadioButton rbNotificacaoReceberNao;
    private RadioButton rbRegistExercPausarAtivSim;
    private RadioButton rbRegistExercPausarAtivNao;
    private RadioButton rbRegistExercSalvarAtivSim;
    private RadioButton rbRegistExercSalvarAtivNao;
    private RadioButton rbPausarCronometroSim;
    private RadioButton rbPausarCronometroNao;
    private RadioButton rbSincronizacaoAutomaticaSim;
    private RadioButton rbSincronizacaoAutomaticaNao;
    /**
     * Weekday spinner whose zero-based position maps to a one-based stored value.
     */
    private Spinner spPrimeiroDiaSemana;
    private Button btnSalvar;
    private TextView lknSincronizacaoSaibaMais;
    private TextView tvAlarmeMusica;
    private TextView tvNotificacaoMusica;
    private LinearLayout lnAlarmeSom;
    private LinearLayout lnNotificacaoSom;

    /**
     * Public no-argument constructor, which the Android framework needs to re-create the fragment.
     */
    public ConfiguracoesGeraisAba()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment returns the view and the framework
        // attaches it to the container.
        final View vwTela = inflater.inflate(R.layout.configuracoes_gerais_aba,
                container, false);

        // One shared listener, so a click on any radio saves the whole form at once.
        final View.OnClickListener salvarConfiguracoesListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                salvarConfiguracoes();
            }
        };

        rbAjudaLigadaSim = (RadioButton) vwTela.findViewById(R.id.rbAjudaLigadaSim);
        rbAjudaLigadaNao = (RadioButton) vwTela.findViewById(R.id.rbAjudaLigadaNao);
        rbAjudaLigadaSim.setOnClickListener(salvarConfiguracoesListener);
        rbAjudaLigadaNao.setOnClickListener(salvarConfiguracoesListener);

        rbAbasFiltroLigadoNao = (RadioButton) vwTela.findViewById(R.id.rbAbasFiltroLigadoNao);
        rbAbasFiltroLigadoSim = (RadioButton) vwTela.findViewById(R.id.rbAbasFiltroLigadoSim);
        rbAbasFiltroLigadoNao.setOnClickListener(salvarConfiguracoesListener);
        rbAbasFiltroLigadoSim.setOnClickListener(salvarConfiguracoesListener);

        tvAlarmeMusica = (TextView) vwTela.findViewById(R.id.tvAlarmeMusica);
        lnAlarmeSom = (LinearLayout) vwTela.findViewById(R.id.lnAlarmeSom);

        rbAlarmeSomNao = (RadioButton) vwTela.findViewById(R.id.rbAlarmeSomNao);
        rbAlarmeSomSim = (RadioButton) vwTela.findViewById(R.id.rbAlarmeSomSim);

        rbAlarmeVibrarNao = (RadioButton) vwTela.findViewById(R.id.rbAlarmeVibrarNao);
        rbAlarmeVibrarSim = (RadioButton) vwTela.findViewById(R.id.rbAlarmeVibrarSim);

        rbAlarmeLuzNao = (RadioButton) vwTela.findViewById(R.id.rbAlarmeLuzNao);
        rbAlarmeLuzSim = (RadioButton) vwTela.findViewById(R.id.rbAlarmeLuzSim);

        rbAlarmeSomNao.setOnClickListener(salvarConfiguracoesListener);
        rbAlarmeSomSim.setOnClickListener(salvarConfiguracoesListener);
        rbAlarmeVibrarNao.setOnClickListener(salvarConfiguracoesListener);
        rbAlarmeVibrarSim.setOnClickListener(salvarConfiguracoesListener);
        rbAlarmeLuzNao.setOnClickListener(salvarConfiguracoesListener);
        rbAlarmeLuzSim.setOnClickListener(salvarConfiguracoesListener);

        tvNotificacaoMusica = (TextView) vwTela.findViewById(R.id.tvNotificacaoMusica);
        lnNotificacaoSom = (LinearLayout) vwTela.findViewById(R.id.lnNotificacaoSom);

        rbNotificacaoSomNao = (RadioButton) vwTela.findViewById(R.id.rbNotificacaoSomNao);
        rbNotificacaoSomSim = (RadioButton) vwTela.findViewById(R.id.rbNotificacaoSomSim);

        rbNotificacaoVibrarNao = (RadioButton) vwTela.findViewById(R.id.rbNotificacaoVibrarNao);
        rbNotificacaoVibrarSim = (RadioButton) vwTela.findViewById(R.id.rbNotificacaoVibrarSim);

        rbNotificacaoReceberNao = (RadioButton) vwTela.findViewById(R.id.rbNotificacaoReceberNao);
        rbNotificacaoReceberSim = (RadioButton) vwTela.findViewById(R.id.rbNotificacaoReceberSim);

        rbNotificacaoSomNao.setOnClickListener(salvarConfiguracoesListener);
        rbNotificacaoSomSim.setOnClickListener(salvarConfiguracoesListener);
        rbNotificacaoVibrarNao.setOnClickListener(salvarConfiguracoesListener);
        rbNotificacaoVibrarSim.setOnClickListener(salvarConfiguracoesListener);
        rbNotificacaoReceberNao.setOnClickListener(salvarConfiguracoesListener);
        rbNotificacaoReceberSim.setOnClickListener(salvarConfiguracoesListener);

        rbRegistExercPausarAtivNao = (RadioButton) vwTela.findViewById(R.id.rbRegistExercPausarAtivNao);
        rbRegistExercPausarAtivSim = (RadioButton) vwTela.findViewById(R.id.rbRegistExercPausarAtivSim);

        rbRegistExercSalvarAtivNao = (RadioButton) vwTela.findViewById(R.id.rbRegistExercSalvarAtivNao);
        rbRegistExercSalvarAtivSim = (RadioButton) vwTela.findViewById(R.id.rbRegistExercSalvarAtivSim);

        rbRegistExercPausarAtivNao.setOnClickListener(salvarConfiguracoesListener);
        rbRegistExercPausarAtivSim.setOnClickListener(salvarConfiguracoesListener);
        rbRegistExercSalvarAtivNao.setOnClickListener(salvarConfiguracoesListener);
        rbRegistExercSalvarAtivSim.setOnClickListener(salvarConfiguracoesListener);

        rbPausarCronometroNao = (RadioButton) vwTela.findViewById(R.id.rbPausarCronometroNao);
        rbPausarCronometroSim = (RadioButton) vwTela.findViewById(R.id.rbPausarCronometroSim);

        rbPausarCronometroNao.setOnClickListener(salvarConfiguracoesListener);
        rbPausarCronometroSim.setOnClickListener(salvarConfiguracoesListener);

        rbSincronizacaoAutomaticaNao = (RadioButton) vwTela.findViewById(R.id.rbSincronizacaoAutomaticaNao);
        rbSincronizacaoAutomaticaSim = (RadioButton) vwTela.findViewById(R.id.rbSincronizacaoAutomaticaSim);
        lknSincronizacaoSaibaMais = (TextView) vwTela.findViewById(R.id.lknSincronizacaoSaibaMais);

        rbSincronizacaoAutomaticaNao.setOnClickListener(salvarConfiguracoesListener);
        rbSincronizacaoAutomaticaSim.setOnClickListener(salvarConfiguracoesListener);

        spPrimeiroDiaSemana = (Spinner) vwTela.findViewById(R.id.spPrimeiroDiaSemana);

        // The button is hidden because changes are saved as they are made; its listener further
        // down only runs if it is made visible again.
        btnSalvar = (Button) vwTela.findViewById(R.id.btnSalvar);
        btnSalvar.setVisibility(View.GONE);

        // The application's own settings object; it is kept final so the anonymous listeners below
        // can read it, and it is read again when choosing the spinner's starting position.
        final ConfiguracoesGerais configuracaoAplicacao = AprovadoAplicacao.getInstance().getConfiguracoesGerais();

        // Values are copied into a new object so edits do not change the shared settings until
        // salvarConfiguracoes passes the copy to setConfiguracoesGerais.
        configuracao = new ConfiguracoesGerais();
        configuracao.carregarValores(configuracaoAplicacao);

        // Shows the title of the saved alarm tone; unlike the notification tone below, this lookup
        // is not wrapped in a try block.
        tvAlarmeMusica.setText(RingtoneManager.getRingtone(getActivity(),
                configuracao.getAlarmeMusica()).getTitle(getActivity()));

        //preenche o adapter
        ArrayAdapter<CharSequence> adAlarmeDuracaoItens = ArrayAdapter
                .createFromResource(getActivity(),
                        R.array.configuracoes_gerais_dias_da_semana,
                        android.R.layout.simple_spinner_item);

        //carrega o layout a ser usado na lista dos itens
        adAlarmeDuracaoItens.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //define o adapter para o spinner
        spPrimeiroDiaSemana.setAdapter(adAlarmeDuracaoItens);
        // Android also reports the initial and programmatic selection to this listener, so opening
        // the screen can cause a save of the loaded values.
        spPrimeiroDiaSemana.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                // Converts the zero-based position to the stored one-based day: position 0 stores
                // 1 and position 3 stores 4; the reverse mapping is at the setSelection call
                // below.
                configuracao.setPrimeiroDiaDaSemana(pos + 1);
                salvarConfiguracoes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });


        // setChecked does not fire OnClickListener, so putting the loaded values into the radios
        // here triggers no save.
        if (configuracao.getAjudaLigada())
        {
            rbAjudaLigadaSim.setChecked(true);
        }
        else
        {
            rbAjudaLigadaNao.setChecked(true);
        }

        if (configuracao.getAbasFiltroLigado())
        {
            rbAbasFiltroLigadoSim.setChecked(true);
        }
        else
        {
            rbAbasFiltroLigadoNao.setChecked(true);
        }

        if (configuracao.getAlarmeSomLigado())
        {
            rbAlarmeSomSim.setChecked(true);
        }
        else
        {
            rbAlarmeSomNao.setChecked(true);
        }

        if (configuracao.getAlarmeVibrarLigado())
        {
            rbAlarmeVibrarSim.setChecked(true);
        }
        else
        {
            rbAlarmeVibrarNao.setChecked(true);
        }

        if (configuracao.getAlarmeLuzLigado())
        {
            rbAlarmeLuzSim.setChecked(true);
        }
        else
        {
            rbAlarmeLuzNao.setChecked(true);
        }

        // Any exception while resolving the notification tone's title is swallowed, and the label
        // keeps whatever text the layout gave it.
        try
        {
            tvNotificacaoMusica.setText(RingtoneManager.getRingtone(getActivity(),
                    configuracao.getNotificacaoMusica()).getTitle(getActivity()));
        }
        catch (Exception ex)
        {
        }

        if (configuracao.getNotificacaoSomLigado())
        {
            rbNotificacaoSomSim.setChecked(true);
        }
        else
        {
            rbNotificacaoSomNao.setChecked(true);
        }

        if (configuracao.getNotificacaoVibrarLigado())
        {
            rbNotificacaoVibrarSim.setChecked(true);
        }
        else
        {
            rbNotificacaoVibrarNao.setChecked(true);
        }

        if (configuracao.getNotificacaoReceberLigado())
        {
            rbNotificacaoReceberSim.setChecked(true);
        }
        else
        {
            rbNotificacaoReceberNao.setChecked(true);
        }

        if (configuracao.getRegistroExercicioPausarAtividadeAutomaticLigado())
        {
            rbRegistExercPausarAtivSim.setChecked(true);
        }
        else
        {
            rbRegistExercPausarAtivNao.setChecked(true);
        }

        if (configuracao.getRegistroExercicioSalvarAtividadeAutomaticLigado())
        {
            rbRegistExercSalvarAtivSim.setChecked(true);
        }
        else
        {
            rbRegistExercSalvarAtivNao.setChecked(true);
        }

        if (configuracao.getLigacaoPausarCronometroAutomaticLigado())
        {
            rbPausarCronometroSim.setChecked(true);
        }
        else
        {
            rbPausarCronometroNao.setChecked(true);
        }

        // This replaces the shared save listener set earlier on the same button, because a View
        // keeps only one OnClickListener; the option may be turned on only if READ_PHONE_STATE is
        // already granted.
        rbPausarCronometroSim.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED)
                {
                    // 13: código da requisição da permissão de estado do telefone
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.READ_PHONE_STATE))
                    {
                        // When the platform says a rationale should be shown, the explanatory
                        // toast comes first and the permission request follows.
                        Toast.makeText(getActivity(),
                                getActivity().getString(R.string.mensagem_perm_necessaria_pausar_ligacao),
                                Toast.LENGTH_LONG).show();
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                13);
                    }
                    else
                    {
                        // Without a rationale the request is made first and the same toast follows
                        // it.
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                13);
                        Toast.makeText(getActivity(),
                                getActivity().getString(R.string.mensagem_perm_necessaria_pausar_ligacao),
                                Toast.LENGTH_LONG).show();
                    }

                    // While the permission is missing the choice is forced back to Nao, so the
                    // save below stores false.
                    rbPausarCronometroSim.setChecked(false);
                    rbPausarCronometroNao.setChecked(true);
                }
                else
                {
                    // With the permission granted, Sim is set explicitly so that the save below
                    // stores true.
                    rbPausarCronometroSim.setChecked(true);
                    rbPausarCronometroNao.setChecked(false);
                }
                // Runs in both branches and reads rbPausarCronometroSim, which was fixed just
                // above.
                salvarConfiguracoes();
            }
        });

        if (configuracao.getSincronizacaoAutomaticaLigado())
        {
            rbSincronizacaoAutomaticaSim.setChecked(true);
        }
        else
        {
            rbSincronizacaoAutomaticaNao.setChecked(true);
        }

        // The "saiba mais" link only shows an explanatory message through UtilitarioAplicacao and
        // changes no setting.
        lknSincronizacaoSaibaMais.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.configuracoes_gerais_sincronizacao_automatica_msg_saiba_mais_msg), getActivity());
            }
        });

        // Reverses the +1 from onItemSelected: a stored 2 selects position 1; the value is read
        // from the application object, which holds the same value the copy was loaded from.
        if (configuracaoAplicacao.getPrimeiroDiaDaSemana() >= 0)
        {
            spPrimeiroDiaSemana.setSelection(configuracaoAplicacao.getPrimeiroDiaDaSemana() - 1);
        }
        else
        {
            spPrimeiroDiaSemana.setSelection(0);
        }

        // Opens the system ringtone picker with its default type; the chosen tone arrives in
        // onActivityResult under request code 7.
        lnAlarmeSom.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // 7: seleção do som do alarme
                startActivityForResult(intent, 7);
                // This save runs right after the picker is started, before any choice exists, so
                // it stores the current values; the picked tone is saved again in
                // onActivityResult.
                salvarConfiguracoes();
            }
        });

        // Same flow as the alarm tone, but the picker is limited to notification tones and answers
        // with request code 9.
        lnNotificacaoSom.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                // 9: seleção do som da notificação
                startActivityForResult(intent, 9);
                salvarConfiguracoes();
            }
        });

        // Saves, then swaps the aba_conteudo container to InicioAba, leaving this screen.
        btnSalvar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                salvarConfiguracoes();

                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.aba_conteudo, new InicioAba())
                        .commit();
            }

        });

        // Sets the activity title to this screen's name.
        getActivity().setTitle(R.string.configuracoes_gerais_titulo);

        // The fragment adds no options menu items.
        setHasOptionsMenu(false);

        return vwTela;
    }

    /**
     * Copies every Sim radio's checked state into configuracao and publishes it; it reads the view
     * fields, so it depends on onCreateView having bound them, and it leaves the weekday and
     * ringtone Uris as they already are on the copy.
     */
    public void salvarConfiguracoes()
    {
        configuracao.setAjudaLigada(rbAjudaLigadaSim.isChecked());
        configuracao.setAbasFiltroLigado(rbAbasFiltroLigadoSim.isChecked());
        configuracao.setAlarmeSomLigado(rbAlarmeSomSim.isChecked());
        configuracao.setAlarmeVibrarLigado(rbAlarmeVibrarSim.isChecked());
        configuracao.setAlarmeLuzLigado(rbAlarmeLuzSim.isChecked());
        configuracao.setNotificacaoSomLigado(rbNotificacaoSomSim.isChecked());
        configuracao.setNotificacaoVibrarLigado(rbNotificacaoVibrarSim.isChecked());
        configuracao.setNotificacaoReceberLigado(rbNotificacaoReceberSim.isChecked());
        configuracao.setRegistroExercicioPausarAtividadeAutomaticLigado(rbRegistExercPausarAtivSim.isChecked());
        configuracao.setRegistroExercicioSalvarAtividadeAutomaticLigado(rbRegistExercSalvarAtivSim.isChecked());
        configuracao.setLigacaoPausarCronometroAutomaticLigado(rbPausarCronometroSim.isChecked());
        configuracao.setSincronizacaoAutomaticaLigado(rbSincronizacaoAutomaticaSim.isChecked());

        // Hands the copy, with the activity as context, to the application, which holds the
        // settings from then on.
        AprovadoAplicacao.getInstance().setConfiguracoesGerais(configuracao, getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The superclass is called first; the codes handled below are the ones this fragment
        // passed to startActivityForResult.
        super.onActivityResult(requestCode, resultCode, data);

        // Only codes 7 (alarm tone) and 9 (notification tone) are handled; any other code falls
        // through to default and does nothing.
        switch (requestCode)
        {
            case 7:
                // A cancelled picker returns a result other than RESULT_OK, and the saved tone is
                // then left unchanged.
                if (resultCode == Activity.RESULT_OK)
                {
                    // Pegar Uri da musica selecionada
                    Uri uri = data
                            .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // Stores the picked Uri on the copy before refreshing the label, because the
                    // label reads the Uri back from configuracao.
                    this.configuracao.setAlarmeMusica(uri);

                    tvAlarmeMusica.setText(RingtoneManager.getRingtone(getActivity(),
                            configuracao.getAlarmeMusica()).getTitle(getActivity()));
                    // Publishes the copy so the new alarm tone is kept along with the current
                    // radio states.
                    salvarConfiguracoes();
                }
                break;
            case 9:
                // Same handling as the alarm case, here for the notification tone.
                if (resultCode == Activity.RESULT_OK)
                {
                    // Pegar Uri da musica selecionada
                    Uri uri = data
                            .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // The notification Uri is stored first so that the title lookup below reads
                    // the new value.
                    this.configuracao.setNotificacaoMusica(uri);

                    // This title lookup runs without the try block used when the screen is first
                    // built.
                    tvNotificacaoMusica.setText(RingtoneManager.getRingtone(getActivity(),
                            configuracao.getNotificacaoMusica()).getTitle(getActivity()));
                    // Publishes the copy with the new notification tone.
                    salvarConfiguracoes();
                }
                break;
            default:
                break;
        }
    }

}
