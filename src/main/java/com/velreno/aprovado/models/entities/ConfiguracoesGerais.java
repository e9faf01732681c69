/*
 * Holds the user's general settings (theme, device key, help and filter-tab switches, alarm and
 * notification sound and vibration, pausing on calls, automatic sync, first weekday and
 * review-notification time) and plays the alarm from them. The constructor fills in defaults, and
 * carregarValores copies another instance's values in, falling back to those defaults on null.
 * tocarAlarmeSom and vibrarAlarme keep the active MediaPlayer and Vibrator in fields of the
 * AprovadoAplicacao singleton. Each call therefore first stops whatever an earlier call left
 * there, and a delayed Handler task ends playback after 20 s and vibration after 10 s.
 */
package com.velreno.aprovado.models.entities;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;

import java.util.Calendar;

public class ConfiguracoesGerais {

    private static int MAX_INT = 32;

    private int tema;

    private String chaveDispositivo;

    /**
     * Boxed Boolean, unlike the primitive flags below, so a null passed to the setter is stored
     * and is copied as is by carregarValores.
     */
    private Boolean ajudaLigada;
    private Boolean abasFiltroLigado;

    /**
     * Sound source for the alarm; when it is null, tocarAlarmeSom creates no player and plays
     * nothing.
     */
    private Uri alarmeMusica;
    private boolean alarmeSomLigado;
    private boolean alarmeVibrarLigado;

    private Uri notificacaoMusica;
    private boolean notificacaoSomLigado;
    private boolean notificacaoVibrarLigado;
    private boolean notificacaoReceberLigado;

    private boolean ligacaoPausarCronometroAutomaticLigado;
    private boolean sincronizacaoAutomaticaLigado;

    /**
     * Holds a Calendar weekday constant; the setter turns 0 into Calendar.SUNDAY.
     */
    private int primeiroDiaDaSemana;

    private Horario notificacaoRevisaoHorario;

    public ConfiguracoesGerais() {
        // Defaults for a fresh object, and also for carregarValores when it gets null: alarm sound
        // on but notification sound off, vibration on for both, automatic sync on, and the week
        // starting on Sunday.
        this.setTema(AprovadoConfiguracao.TEMA_PADRAO_SISTEMA);
        this.chaveDispositivo = "";
        this.ajudaLigada = this.abasFiltroLigado = true;
        // getDefaultUri gives a Uri that points to whatever the system's default ringtone or
        // notification sound currently is, not to a fixed file.
        this.alarmeMusica = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        this.alarmeSomLigado = true;
        this.alarmeVibrarLigado = true;
        this.notificacaoMusica = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        this.notificacaoSomLigado = false;
        this.notificacaoVibrarLigado = true;
        this.notificacaoReceberLigado = true;
        this.ligacaoPausarCronometroAutomaticLigado = false;
        this.sincronizacaoAutomaticaLigado = true;
        this.primeiroDiaDaSemana = Calendar.SUNDAY;

        this.notificacaoRevisaoHorario = AprovadoConfiguracao.HORARIO_NOTIFICACAO_PADRAO;
    }

    public Uri getAlarmeMusica() {
        return alarmeMusica;
    }

    public void setAlarmeMusica(Uri alarmeMusica) {
        this.alarmeMusica = alarmeMusica;
    }

    public int getPrimeiroDiaDaSemana() {
        return primeiroDiaDaSemana;
    }

    /**
     * 0 is not a Calendar weekday (SUNDAY is 1, SATURDAY 7), so it is taken as unset; for example
     * 0 stores 1, while 2 (MONDAY) is stored unchanged. Other values are not range-checked.
     */
    public void setPrimeiroDiaDaSemana(int primeiroDiaDaSemana) {
        this.primeiroDiaDaSemana = primeiroDiaDaSemana == 0 ? Calendar.SUNDAY : primeiroDiaDaSemana;
    }

    public boolean getAlarmeSomLigado() {
        return alarmeSomLigado;
    }

    /**
     * Plays the configured alarm sound once on the alarm stream, and does nothing when the
     * alarm-sound switch is off.
     */
    public void tocarAlarmeSom(final Context contextoAlarme) {
        if (this.getAlarmeSomLigado()) {

            try {

                // A player left in the shared field by an earlier call is stopped and dropped
                // first, so the new alarm does not play over it.
                if (AprovadoAplicacao.getInstance().alarmeToque != null) {
                    AprovadoAplicacao.getInstance().alarmeToque.stop();
                    AprovadoAplicacao.getInstance().alarmeToque = null;
                }

                Uri musica = this.getAlarmeMusica();
                if (musica != null) {
                    AprovadoAplicacao.getInstance().alarmeToque = new MediaPlayer();
                    try {
                        // The data source, stream type and looping are set before prepare(); with
                        // looping off the sound plays a single time.
                        AprovadoAplicacao.getInstance().alarmeToque.setDataSource(contextoAlarme, musica);
                        AprovadoAplicacao.getInstance().alarmeToque.setAudioStreamType(AudioManager.STREAM_ALARM);
                        AprovadoAplicacao.getInstance().alarmeToque.setLooping(false);
                        // prepare() runs synchronously and must finish before start(). An unreadable
                        // source throws here; the player is released, the shared field cleared, and
                        // the exception is only printed.
                        AprovadoAplicacao.getInstance().alarmeToque.prepare();
                    } catch (Exception e) {
                        AprovadoAplicacao.getInstance().alarmeToque.release();
                        AprovadoAplicacao.getInstance().alarmeToque = null;
                        // Rethrowing sends control to the outer catch, so neither start() nor the
                        // stop timer runs for a failed source.
                        throw e;
                    }
                }

                // The field is null here when the Uri was null, so start() is skipped but the 20 s
                // timer below is still posted.
                if (AprovadoAplicacao.getInstance().alarmeToque != null) {
                    AprovadoAplicacao.getInstance().alarmeToque.start();
                }

                // After 20000 ms this stops whichever player the shared field holds at that
                // moment; the field itself is not cleared here.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (AprovadoAplicacao.getInstance().alarmeToque != null) {
                            AprovadoAplicacao.getInstance().alarmeToque.stop();
                            Log.i("AlarmeAplicacao", "ConfiguracoesGerais tocarAlarmeSom stop");
                        }
                    }
                }, 20000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Vibrates with a repeating waveform for up to 10 s, and does nothing when the alarm-vibration
     * switch is off.
     */
    public void vibrarAlarme(final Context contextoAlarme) {
        if (this.getAlarmeVibrarLigado()) {

            try {

                // Cancels any vibration that an earlier call started through the shared field
                // before starting a new one.
                if (AprovadoAplicacao.getInstance().alarmeVibrator != null) {
                    AprovadoAplicacao.getInstance().alarmeVibrator.cancel();
                }

                AprovadoAplicacao.getInstance().alarmeVibrator = (Vibrator) contextoAlarme.getSystemService(Context.VIBRATOR_SERVICE);
                // The timings begin with a 500 ms pause and then alternate on and off in 500 ms
                // steps; repeat index 1 makes the waveform loop from the second entry until it is
                // cancelled.
                long[] pattern = {500, 500, 500, 500, 500, 500, 500, 500, 500};
                AprovadoAplicacao.getInstance().alarmeVibrator.vibrate(VibrationEffect.createWaveform(pattern, 1));
                // Without this cancel the repeating waveform would not stop, since it has no end
                // of its own.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (AprovadoAplicacao.getInstance().alarmeVibrator != null) {
                            AprovadoAplicacao.getInstance().alarmeVibrator.cancel();
                        }
                    }
                }, 10000);
            } catch (Exception ex) {
                // falhas ao vibrar são ignoradas
            }
        }
    }

    public void setAlarmeSomLigado(boolean alarmeSomLigado) {
        this.alarmeSomLigado = alarmeSomLigado;
    }

    public boolean getAlarmeVibrarLigado() {
        return alarmeVibrarLigado;
    }

    public void setAlarmeVibrarLigado(boolean alarmeVibrarLigado) {
        this.alarmeVibrarLigado = alarmeVibrarLigado;
    }

    public Uri getNotificacaoMusica() {
        return notificacaoMusica;
    }

    public void setNotificacaoMusica(Uri notificacaoMusica) {
        this.notificacaoMusica = notificacaoMusica;
    }

    public boolean getNotificacaoSomLigado() {
        return notificacaoSomLigado;
    }

    public void setNotificacaoSomLigado(boolean notificacaoSomLigado) {
        this.notificacaoSomLigado = notificacaoSomLigado;
    }

    public boolean getNotificacaoVibrarLigado() {
        return notificacaoVibrarLigado;
    }

    public void setNotificacaoVibrarLigado(boolean notificacaoVibrarLigado) {
        this.notificacaoVibrarLigado = notificacaoVibrarLigado;
    }

    public boolean getNotificacaoReceberLigado() {
        return notificacaoReceberLigado;
    }

    public void setNotificacaoReceberLigado(boolean notificacaoReceberLigado) {
        this.notificacaoReceberLigado = notificacaoReceberLigado;
    }

    public boolean getLigacaoPausarCronometroAutomaticLigado() {
        return ligacaoPausarCronometroAutomaticLigado;
    }

    public void setLigacaoPausarCronometroAutomaticLigado(boolean ligacaoPausarCronometroAutomaticLigado) {
        this.ligacaoPausarCronometroAutomaticLigado = ligacaoPausarCronometroAutomaticLigado;
    }

    public String getChaveDispositivo() {
        return chaveDispositivo;
    }

    public void setChaveDispositivo(String chaveDispositivo) {
        this.chaveDispositivo = chaveDispositivo;
    }

    /**
     * Copies every setting from configGerais into this object field by field, bypassing the
     * setters; a null argument copies the constructor defaults instead.
     */
    public void carregarValores(ConfiguracoesGerais configGerais) {

        if (configGerais == null) {
            configGerais = new ConfiguracoesGerais();
        }

        this.tema = configGerais.getTema();
        this.chaveDispositivo = configGerais.getChaveDispositivo();

        this.ajudaLigada = configGerais.getAjudaLigada();
        this.abasFiltroLigado = configGerais.getAbasFiltroLigado();

        // The Uri and Horario values are assigned by reference, so both objects then share the
        // same instances.
        this.alarmeMusica = configGerais.getAlarmeMusica();
        this.alarmeSomLigado = configGerais.getAlarmeSomLigado();
        this.alarmeVibrarLigado = configGerais.getAlarmeVibrarLigado();

        this.notificacaoMusica = configGerais.getNotificacaoMusica();
        this.notificacaoSomLigado = configGerais.getNotificacaoSomLigado();
        this.notificacaoVibrarLigado = configGerais.getNotificacaoVibrarLigado();
        this.notificacaoReceberLigado = configGerais.getNotificacaoReceberLigado();
        this.notificacaoRevisaoHorario = configGerais.getNotificacaoRevisaoHorario();

        this.ligacaoPausarCronometroAutomaticLigado = configGerais.getLigacaoPausarCronometroAutomaticLigado();

        this.sincronizacaoAutomaticaLigado = configGerais.getSincronizacaoAutomaticaLigado();

        // Copied as stored, without the 0-to-SUNDAY mapping that setPrimeiroDiaDaSemana applies.
        this.primeiroDiaDaSemana = configGerais.getPrimeiroDiaDaSemana();

    }

    public boolean getSincronizacaoAutomaticaLigado() {
        return this.sincronizacaoAutomaticaLigado;
    }

    public void setSincronizacaoAutomaticaLigado(boolean sincronizacaoAutomaticaLigado) {
        this.sincronizacaoAutomaticaLigado = sincronizacaoAutomaticaLigado;
    }

    public Boolean getAjudaLigada() {
        return this.ajudaLigada;
    }

    public void setAjudaLigada(Boolean ajudaLigada) {
        this.ajudaLigada = ajudaLigada;
    }

    public Boolean getAbasFiltroLigado() {
        return this.abasFiltroLigado;
    }

    public void setAbasFiltroLigado(Boolean abasFiltroLigado) {
        this.abasFiltroLigado = abasFiltroLigado;
    }

    public Horario getNotificacaoRevisaoHorario() {
        return this.notificacaoRevisaoHorario;
    }

    public void setNotificacaoRevisaoHorario(Horario notificacaoRevisaoHorario) {
        this.notificacaoRevisaoHorario = notificacaoRevisaoHorario;
    }

    public int getTema() {
        return tema;
    }

    /**
     * Any int is stored without a check; the constructor starts from
     * AprovadoConfiguracao.TEMA_PADRAO_SISTEMA.
     */
    public void setTema(int tema) {
        this.tema = tema;
    }
}
